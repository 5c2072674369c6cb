/*
 * Stand-in for the app's web API (http://203.0.113.10/tf30/*.php?fun=...), which can't be had here.
 * A small HTTP server that keeps everything in memory: users with their tokens, codes sent to phones
 * (setMobile takes the one last sent to that phone), feedback, the video list read from
 * stubs/data/videos.json, covers served from stubs/data/covers, and the newest app version from its
 * own settings (system properties stub.versionCode, stub.versionName, stub.force).
 * Requests are form POSTs, the user's token in header X-Openservice-User-Token; answers are JSON
 * {"result":0,"msg":"...","content":{...}}, result 1 with a message when the input is refused.
 * Run alone: java -cp <test classes and gson> apistub.ApiServer [port]
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    static class User {
        String password, nickname = "", mail = "", phone = "", token;
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();

    public ApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tf30/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** The code last sent to the phone, as its owner would read it off the text message. */
    public synchronized String getCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File(dataDir, path.substring("/tf30/".length()));
            if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tf30/";
        User user = byToken(exchange.getRequestHeaders().getFirst("X-Openservice-User-Token"));
        String call = path.substring("/tf30/".length()) + "?" + query.get("fun");
        JsonObject answer;
        try {
            answer = answer(call, params, user, base);
        } catch (Refused refused) {
            answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("msg", refused.getMessage());
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String call, Map<String, String> params, User user, String base) throws IOException {
        JsonObject content = new JsonObject();
        String msg;
        switch (call) {
            case "user.php?reg": {
                String account = params.getOrDefault("account", "");
                boolean email = "2".equals(params.get("type"));
                check(email ? EMAIL.matcher(account).matches() : MOBILE.matcher(account).matches(),
                        email ? "邮箱格式不正确" : "手机号格式不正确");
                check(!params.getOrDefault("passwd", "").isEmpty(), "密码不能为空");
                check(byAccount(account) == null, "该账号已注册");
                User created = new User();
                created.password = params.get("passwd");
                created.nickname = params.getOrDefault("nickname", "");
                if (email) {
                    created.mail = account;
                } else {
                    created.phone = account;
                }
                created.token = UUID.randomUUID().toString();
                users.add(created);
                content.addProperty("token", created.token);
                msg = "注册成功";
                break;
            }
            case "user.php?logon": {
                User found = byAccount(params.getOrDefault("account", ""));
                check(found != null, "账号不存在");
                check(found.password.equals(params.get("passwd")), "密码错误");
                content.addProperty("token", found.token);
                msg = "登录成功";
                break;
            }
            case "user.php?sendcode": {
                String phone = params.getOrDefault("phone", "");
                check(MOBILE.matcher(phone).matches(), "手机号格式不正确");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                msg = "验证码已发送";
                break;
            }
            case "user.php?getUserbyToken":
                check(user != null, "登录已失效，请重新登录");
                content.addProperty("nickname", user.nickname);
                content.addProperty("mail", user.mail);
                content.addProperty("phone", user.phone);
                msg = "";
                break;
            case "user.php?setNickname":
                check(user != null, "登录已失效，请重新登录");
                check(!params.getOrDefault("nickname", "").isEmpty(), "昵称不能为空");
                user.nickname = params.get("nickname");
                msg = "昵称修改成功";
                break;
            case "user.php?setMail": {
                check(user != null, "登录已失效，请重新登录");
                String mail = params.getOrDefault("mail", "");
                check(EMAIL.matcher(mail).matches(), "邮箱格式不正确");
                User holder = byAccount(mail);
                check(holder == null || holder == user, "该邮箱已被绑定");
                user.mail = mail;
                msg = "邮箱绑定成功";
                break;
            }
            case "user.php?setMobile": {
                check(user != null, "登录已失效，请重新登录");
                String mobile = params.getOrDefault("mobile", "");
                check(MOBILE.matcher(mobile).matches(), "手机号格式不正确");
                check(params.getOrDefault("validcode", "").equals(codes.get(mobile)), "验证码错误");
                User holder = byAccount(mobile);
                check(holder == null || holder == user, "该手机号已被绑定");
                user.phone = mobile;
                msg = "手机绑定成功";
                break;
            }
            case "user.php?setPasswd":
                check(user != null, "登录已失效，请重新登录");
                check(user.password.equals(params.get("oldpasswd")), "原密码错误");
                check(!params.getOrDefault("passwd", "").isEmpty(), "新密码不能为空");
                user.password = params.get("passwd");
                msg = "密码修改成功";
                break;
            case "application.php?feedback":
                check(!params.getOrDefault("content", "").trim().isEmpty(), "反馈内容不能为空");
                feedback.add(params.get("content"));
                msg = "感谢您的反馈";
                break;
            case "application.php?version":
                content.addProperty("versionCode", Integer.getInteger("stub.versionCode", 1));
                content.addProperty("versionName", System.getProperty("stub.versionName", "1.0"));
                content.addProperty("address", base + "thirtys.apk");
                content.addProperty("force", Boolean.getBoolean("stub.force") ? 1 : 0);
                msg = "";
                break;
            case "video.php?list": {
                JsonObject list = new JsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement element : videos()) {
                    JsonObject item = element.getAsJsonObject().deepCopy();
                    item.addProperty("imgUrl", base + "covers/" + item.remove("cover").getAsString());
                    item.remove("video");
                    items.add(item);
                }
                list.addProperty("result", 0);
                list.addProperty("msg", "");
                list.add("resultList", items);
                return list;
            }
            case "video.php?path": {
                JsonObject video = null;
                for (JsonElement element : videos()) {
                    if (element.getAsJsonObject().get("contentId").getAsString().equals(params.get("contentId"))) {
                        video = element.getAsJsonObject();
                    }
                }
                check(video != null && video.has("video"), "视频不存在");
                content.addProperty("url", base + "videos/" + video.get("video").getAsString());
                msg = "";
                break;
            }
            default:
                throw new Refused("未知的接口 " + call);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("msg", msg);
        answer.add("content", content);
        return answer;
    }

    private JsonArray videos() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "videos.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private User byAccount(String account) {
        for (User user : users) {
            if (!account.isEmpty() && (account.equals(user.mail) || account.equals(user.phone))) {
                return user;
            }
        }
        return null;
    }

    private User byToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private static void check(boolean ok, String refusal) {
        if (!ok) {
            throw new Refused(refusal);
        }
    }

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new File("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.getAddress());
    }
}
