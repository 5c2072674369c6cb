/*
 * Walks both registration paths from the launcher. The email path checks the address, then the
 * name and the passwords, and ends on a success screen. The phone path shows its next button only
 * for a complete number and goes straight home with a token. The tests also cover an account that
 * is already registered and the back control of every step. Results are checked on the server with
 * direct logon calls and through which activities are finishing.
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
public class RegisterTest extends AppTestCase {

    @Test
    public void registerByEmailShowsTheMaskedEmailThenGoesHome() throws Exception {
        LaunchActivity launch = start(LaunchActivity.class);
        Activity email = open(open(launch, R.id.launch_register_tv), R.id.register_email_lay);

        // An address without a domain ending is refused before the next screen opens.
        type(email, R.id.email_edit, "walker01@example");
        tap(email, R.id.email_submit_btn);
        waitForToast("请检查邮箱格式是否正确");
        type(email, R.id.email_edit, "walker01@example.com");
        Activity details = open(email, R.id.email_submit_btn);

        type(details, R.id.email_user_edit, "Walker");
        // Typing a name shows the clear icon beside it. The passwords are then checked in order: a
        // missing confirmation first, then a mismatch.
        assertEquals(View.VISIBLE, details.findViewById(R.id.reset_right_iv2).getVisibility());
        type(details, R.id.email_psd_edit, "secret1");
        tap(details, R.id.email_submit_btn);
        waitForToast("请输入确认密码！");
        type(details, R.id.email_enpsd_edit, "secret2");
        tap(details, R.id.email_submit_btn);
        waitForToast("两次密码输入不一致！");
        type(details, R.id.email_enpsd_edit, "secret1");
        Activity success = open(details, R.id.email_submit_btn);

        // The success screen masks the address. Here the local part keeps its first three and last
        // three characters, the two characters between become three dots, and the domain stays
        // whole.
        assertEquals("wal...r01@example.com", text(success, R.id.sucess_tv));
        assertTrue(call("user.php?fun=logon", null, "account", "walker01@example.com", "passwd", "secret1")
                .contains("\"result\":0"));
        assertTrue(open(success, R.id.gohome_btn) instanceof HomeActivity);
        // Going home from the success screen finishes every activity in the chain, the launcher
        // included.
        assertTrue(launch.isFinishing() && email.isFinishing() && details.isFinishing() && success.isFinishing());
    }

    @Test
    public void registerByPhoneSavesTheTokenAndLandsOnHome() {
        Activity phone = open(open(start(LaunchActivity.class), R.id.launch_register_tv), R.id.register_phone_lay);
        View next = phone.findViewById(R.id.go_next_btn);
        type(phone, R.id.email_edit, "13800138001");
        // The next button appears for an eleven-digit number and hides again when one digit is
        // removed, so a ten-digit number cannot go on.
        assertEquals(View.VISIBLE, next.getVisibility());
        type(phone, R.id.email_edit, "1380013800");
        assertEquals(View.GONE, next.getVisibility());
        type(phone, R.id.email_edit, "13800138001");
        Activity details = open(phone, R.id.go_next_btn);

        type(details, R.id.email_psd_edit, "secret1");
        type(details, R.id.email_enpsd_edit, "secret1");
        Activity home = open(details, R.id.email_submit_btn);

        assertTrue(home instanceof HomeActivity);
        // The phone path has no success screen: home opens directly and a token is saved.
        assertFalse(ClientInfoConfig.getInstance(home).getUserToken().isEmpty());
        assertTrue(phone.isFinishing() && details.isFinishing());
    }

    @Test
    public void aTakenAccountIsRefused() throws Exception {
        // Registers the same number through the server first, so the registration in the UI
        // collides with it.
        call("user.php?fun=reg", null, "type", "1", "account", "13900139000", "passwd", "old");
        Activity phone = open(open(start(LaunchActivity.class), R.id.launch_register_tv), R.id.register_phone_lay);
        type(phone, R.id.email_edit, "13900139000");
        Activity details = open(phone, R.id.go_next_btn);
        type(details, R.id.email_psd_edit, "secret1");
        type(details, R.id.email_enpsd_edit, "secret1");
        tap(details, R.id.email_submit_btn);

        waitForToast("该账号已注册");
        assertFalse(details.isFinishing());
    }

    @Test
    public void backClosesEachRegisterStep() {
        Activity register = open(start(LaunchActivity.class), R.id.launch_register_tv);
        Activity email = open(register, R.id.register_email_lay);
        type(email, R.id.email_edit, "back@example.com");
        Activity emailDetails = open(email, R.id.email_submit_btn);
        // The email and phone steps are both opened from the same register screen, so all five
        // screens are alive before backing out.
        Activity phone = open(register, R.id.register_phone_lay);
        type(phone, R.id.email_edit, "13700137000");
        Activity phoneDetails = open(phone, R.id.go_next_btn);

        // The steps are closed from the innermost outward. The class name labels which step failed
        // to finish.
        for (Activity step : new Activity[] {emailDetails, email, phoneDetails, phone, register}) {
            tap(step, R.id.register_back_lay);
            assertTrue(step.getClass().getSimpleName(), step.isFinishing());
        }
    }
}
