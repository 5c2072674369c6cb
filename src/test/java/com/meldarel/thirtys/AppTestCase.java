package com.meldarel.thirtys;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Starts the server stand-in once and points the app at it; helpers drive screens as a user does.
 */
public abstract class AppTestCase {

    protected static ApiServer server;

    @Before
    public void pointAppAtStandIn() throws IOException {
        if (server == null) {
            server = new ApiServer(new File("stubs/data"), 0);
        }
        System.setProperty(BaseRequest.SERVER_SETTING, server.getAddress());
    }

    @After
    public void releaseAppSingletons() {
        // Each test gets a new application; the image loader is a process-wide singleton.
        ImageLoader.getInstance().destroy();
        BaseApplication.requestQueue.stop();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps the view and opens the screen the tap started, as Android would. */
    protected static Activity open(Activity from, int viewId) {
        tap(from, viewId);
        return next(from);
    }

    /** Waits for the screen that {@code from} starts, then opens it. */
    @SuppressWarnings("unchecked")
    protected static Activity next(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds: answers arrive from the network threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Registers an account on the stand-in and keeps its token as a login would; returns the token. */
    protected static String loggedIn(String email) throws IOException {
        String token = JsonParser.parseString(call("user.php?fun=reg", null, "type", "2", "account", email,
                "passwd", "pw123456", "nickname", "Nick")).getAsJsonObject().getAsJsonObject("content").get("token").getAsString();
        ClientInfoConfig.getInstance(RuntimeEnvironment.getApplication()).setUserToken(token);
        return token;
    }

    /** Posts a form to the stand-in directly, to set up or read back what a test needs. */
    protected static String call(String api, String token, String... keyValues) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "/tf30/" + api).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("X-Openservice-User-Token", token);
        }
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
