/*
 * Checks that each of the launcher's three entries opens its screen. The login and register
 * screens start with a type extra of 1, and going home finishes the launcher.
 */
package com.meldarel.thirtys.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTestCase {

    @Test
    public void eachEntryOpensItsScreen() {
        LaunchActivity launch = start(LaunchActivity.class);

        Activity login = open(launch, R.id.launch_login_tv);
        assertTrue(login instanceof LoginActivity);
        // The default 0 tells a missing extra apart from the 1 the launcher passes.
        assertEquals(1, login.getIntent().getIntExtra("loginType", 0));

        Activity register = open(launch, R.id.launch_register_tv);
        assertTrue(register instanceof RegisterActivity);
        assertEquals(1, register.getIntent().getIntExtra("registerType", 0));

        assertTrue(open(launch, R.id.launch_gohome_tv) instanceof HomeActivity);
        assertTrue(launch.isFinishing());
    }
}
