/*
 * Each test logs in a fresh account through loggedIn and opens one settings row from
 * SettingActivityTest.openSettings. It first triggers the screen's empty-input or wrong-input
 * toast, then submits a valid value. The value is then read back from the server, either through
 * profile with the token loggedIn returned or with a direct logon. The check therefore sees the
 * server's record rather than the screen. A stale stored token is also shown to be refused without
 * closing the screen.
 */
package com.meldarel.thirtys.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.utils.ClientInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings rows 1 to 4 and 6: each change, made on its screen, is read back from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangeTest extends AppTestCase {

    /**
     * Calls getUserbyToken with the token and returns the content object of the JSON reply. Fields
     * such as nickname, mail and phone are read from that object.
     */
    private static JsonObject profile(String token) throws Exception {
        return JsonParser.parseString(call("user.php?fun=getUserbyToken", token)).getAsJsonObject().getAsJsonObject("content");
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        loggedIn("password@example.com");
        Activity reset = open(SettingActivityTest.openSettings(), R.id.set_item_lay1);
        type(reset, R.id.email_edit1, "wrong");
        type(reset, R.id.email_edit2, "new-pw");
        type(reset, R.id.email_edit3, "new-pw");
        tap(reset, R.id.reset_psd_btn);
        waitForToast("原密码错误");

        // Only the old-password field is retyped; the new and confirm fields keep their values
        // from the first try.
        type(reset, R.id.email_edit1, "pw123456");
        tap(reset, R.id.reset_psd_btn);
        waitForToast("密码修改成功");
        assertTrue(reset.isFinishing());
        // A logon with the new password whose reply contains result 0 shows the server stored it.
        assertTrue(call("user.php?fun=logon", null, "account", "password@example.com", "passwd", "new-pw").contains("\"result\":0"));
    }

    @Test
    public void nicknameChangeIsKept() throws Exception {
        String token = loggedIn("nick@example.com");
        Activity reset = open(SettingActivityTest.openSettings(), R.id.set_item_lay2);
        tap(reset, R.id.navigate_right_tv);
        waitForToast("昵称不能为空");
        type(reset, R.id.email_edit1, "Nova");
        tap(reset, R.id.navigate_right_tv);
        waitForToast("昵称修改成功");
        assertTrue(reset.isFinishing());
        assertEquals("Nova", profile(token).get("nickname").getAsString());
    }

    @Test
    public void emailBindingIsKept() throws Exception {
        String token = loggedIn("mail@example.com");
        Activity reset = open(SettingActivityTest.openSettings(), R.id.set_item_lay3);
        tap(reset, R.id.reset_psd_btn);
        waitForToast("邮箱不能为空");
        type(reset, R.id.email_edit1, "other@example.com");
        tap(reset, R.id.reset_psd_btn);
        waitForToast("邮箱绑定成功");
        assertEquals("other@example.com", profile(token).get("mail").getAsString());
    }

    @Test
    public void phoneBindingSendsACodeAndIsKept() throws Exception {
        String token = loggedIn("phone@example.com");
        Activity reset = open(SettingActivityTest.openSettings(), R.id.set_item_lay4);
        type(reset, R.id.email_edit1, "13300133000");
        tap(reset, R.id.reset_right_iv2);
        TextView sendCode = reset.findViewById(R.id.reset_right_iv2);
        // Sending the code disables the button. Its text must end with the send-code label,
        // whatever precedes it.
        waitUntil(() -> !sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("获取验证码"));

        // server.getCode returns the code the test server issued for that number, so no message
        // has to be read.
        type(reset, R.id.email_edit2, server.getCode("13300133000"));
        tap(reset, R.id.navigate_right_tv);
        waitForToast("手机绑定成功");
        assertEquals("13300133000", profile(token).get("phone").getAsString());
    }

    @Test
    public void aStaleTokenIsRefused() {
        // Stores a token the server does not know. The launcher is started here to supply a
        // Context for ClientInfoConfig.
        ClientInfoConfig.getInstance(start(LaunchActivity.class)).setUserToken("stale");
        Activity reset = start(ResetNickActivity.class);
        type(reset, R.id.email_edit1, "Nova");
        tap(reset, R.id.navigate_right_tv);
        waitForToast("登录已失效，请重新登录");
        // The refused change leaves the screen open.
        assertFalse(reset.isFinishing());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        loggedIn("feedback@example.com");
        Activity feedback = open(SettingActivityTest.openSettings(), R.id.set_item_lay6);
        tap(feedback, R.id.navigate_right_lay);
        waitForToast("反馈内容不能为空");
        type(feedback, R.id.email_edit1, "列表加载很快");
        tap(feedback, R.id.navigate_right_lay);
        waitForToast("感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // server.getFeedback holds what the server received, so the submitted text is looked up
        // there.
        assertTrue(server.getFeedback().contains("列表加载很快"));
    }
}
