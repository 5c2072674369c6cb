/*
 * Covers the settings screen in its two states. Logged out, it shows inline account and password
 * fields and checks each one for emptiness in turn. It also links to registration with
 * registerType 2 and logs in to home. Logged in, it loads the profile from the server, and logout
 * returns it to the logged-out form. openSettings is shared with the other settings tests and
 * reaches the screen through home's right navigation button.
 */
package com.meldarel.thirtys.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.utils.ClientInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestCase {

    static Activity openSettings() {
        return open(start(HomeActivity.class), R.id.navigate_right_lay);
    }

    @Test
    public void loggedOutSettingsLogsInInlineAndOffersRegistration() throws Exception {
        call("user.php?fun=reg", null, "type", "1", "account", "13600136000", "passwd", "pw123456");
        Activity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_user_edit).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_btn).getVisibility());

        Activity register = open(settings, R.id.register_btn);
        assertTrue(register instanceof RegisterActivity);
        // Settings passes 2 where the launcher passes 1.
        assertEquals(2, register.getIntent().getIntExtra("registerType", 0));

        tap(settings, R.id.login_btn);
        waitForToast("用户名不能为空");
        type(settings, R.id.setting_user_edit, "13600136000");
        tap(settings, R.id.login_btn);
        waitForToast("密码不能为空");
        type(settings, R.id.setting_psd_edit, "pw123456");
        assertTrue(open(settings, R.id.login_btn) instanceof HomeActivity);
        assertTrue(settings.isFinishing());
        assertFalse(ClientInfoConfig.getInstance(settings).getUserToken().isEmpty());
    }

    @Test
    public void loggedInSettingsShowsTheProfileAndLogsOut() throws Exception {
        String token = loggedIn("profile@example.com");
        // Binds a phone through the server API with the code the test server recorded, so the
        // profile has a phone to display.
        call("user.php?fun=sendcode", null, "phone", "13500135000");
        call("user.php?fun=setMobile", token, "mobile", "13500135000", "validcode", server.getCode("13500135000"));
        Activity settings = openSettings();

        // The profile loads asynchronously, so waiting for the phone field lets the load finish
        // before the other fields are read.
        waitUntil(() -> text(settings, R.id.set_item_right_tv4).equals("13500135000"));
        assertEquals("Nick", text(settings, R.id.set_item_right_tv2));
        assertEquals("profile@example.com", text(settings, R.id.set_item_right_tv3));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_user_edit).getVisibility());

        // Logout clears the stored token to an empty string, and the form switches back without
        // leaving the screen.
        tap(settings, R.id.logout_btn);
        assertEquals("", ClientInfoConfig.getInstance(settings).getUserToken());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_user_edit).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_btn).getVisibility());
    }
}
