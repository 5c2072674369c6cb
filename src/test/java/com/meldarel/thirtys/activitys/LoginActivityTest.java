/*
 * Drives the login screen reached from the launcher. It covers how the login button enables as the
 * fields fill, and a successful login that stores a token and lands on home. It also covers
 * refused and malformed accounts, and the links to help, registration and home. The successful
 * test first creates its account with a direct server call, so the login in the UI has an account
 * to match.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

    private Activity openLogin() {
        return open(start(LaunchActivity.class), R.id.launch_login_tv);
    }

    @Test
    public void loginFromTheStartScreenSavesTheTokenAndLandsOnHome() throws Exception {
        // Registers the account through the server API beforehand. Type 2 goes with an email
        // account here, while RegisterTest uses type 1 with a phone number.
        call("user.php?fun=reg", null, "type", "2", "account", "reader@example.com", "passwd", "pw123456");
        Activity login = openLogin();

        type(login, R.id.login_user_edit, "reader@example.com");
        // With only the account typed the button stays disabled, and the clear icon appears next
        // to the non-empty field.
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.reset_right_iv1).getVisibility());
        type(login, R.id.login_psd_edit, "pw123456");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());

        Activity home = open(login, R.id.login_btn);

        assertTrue(home instanceof HomeActivity);
        assertTrue(login.isFinishing());
        assertFalse(ClientInfoConfig.getInstance(login).getUserToken().isEmpty());
    }

    @Test
    public void refusedOrMalformedAccountsAreToldAndNothingIsSaved() {
        Activity login = openLogin();
        type(login, R.id.login_user_edit, "nobody@example.com");
        type(login, R.id.login_psd_edit, "whatever");
        tap(login, R.id.login_btn);
        waitForToast("账号不存在");

        type(login, R.id.login_user_edit, "12345");
        tap(login, R.id.login_btn);
        // The malformed-account toast is checked at once, with no waiting, so it must be shown
        // before any server reply.
        assertTrue(ShadowToast.showedToast("您输入的账号格式有误"));

        // The clear icon empties the account field and disables the button again. None of the
        // failed attempts stored a token.
        tap(login, R.id.reset_right_iv1);
        assertEquals("", text(login, R.id.login_user_edit));
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertEquals("", ClientInfoConfig.getInstance(login).getUserToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotOpensHelpAndBackGoesHome() {
        Activity login = openLogin();
        assertTrue(open(login, R.id.login_forget_tv) instanceof HelpActivity);
        assertTrue(open(login, R.id.login_rigister_btn) instanceof RegisterActivity);
        assertTrue(open(login, R.id.login_back_btn) instanceof HomeActivity);
        assertTrue(login.isFinishing());
    }
}
