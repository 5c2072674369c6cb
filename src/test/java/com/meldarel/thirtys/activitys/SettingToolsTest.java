/*
 * Each row is reached through SettingActivityTest.openSettings or through home's navigation
 * button. The font choice is saved and applied to the text of home's list. The cache size reflects
 * the covers home has loaded and clears on tap. Help loads a page from the app's assets. The
 * update check uses the newest version set through the stub.versionCode and stub.force system
 * properties. checkForUpdate sets both properties before opening settings.
 */
package com.meldarel.thirtys.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.utils.ContentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Settings rows 5, 7, 8 and 9: font size, image cache, help and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingToolsTest extends AppTestCase {

    /**
     * System properties outlive a test, so both are cleared here. Otherwise the next test's update
     * check would see the values from the last one.
     */
    @After
    public void newestVersionBackToDefault() {
        System.clearProperty("stub.versionCode");
        System.clearProperty("stub.force");
    }

    @Test
    public void theChosenFontSizeIsShownAndTheListFollowsIt() {
        Activity settings = SettingActivityTest.openSettings();
        // The default size label is shown before any choice is made.
        assertEquals("小", text(settings, R.id.set_item_right_tv5));
        Activity radio = open(settings, R.id.set_item_lay5);
        tap(radio, R.id.big);
        assertTrue(radio.isFinishing());

        // A freshly opened settings screen shows the new choice, so it was saved and not just
        // displayed.
        assertEquals("大", text(SettingActivityTest.openSettings(), R.id.set_item_right_tv5));
        HomeActivity home = start(HomeActivity.class);
        TextView time = HomeActivityTest.row(home, 0).findViewById(R.id.txtViewTime);
        // At the big size the row's time text is 18sp, converted to pixels with the same display
        // metrics. The delta allows for float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, home.getResources().getDisplayMetrics()),
                time.getTextSize(), 0.01);
    }

    @Test
    public void cachedCoversShowTheirSizeUntilCleared() {
        HomeActivity home = start(HomeActivity.class);
        ListView list = home.findViewById(R.id.listview_reviewed);
        // Both covers must finish loading before the cache holds them. Since the list has exactly
        // two rows, the size checked below is for two images.
        for (int i = 0; i < 2; i++) {
            ImageView cover = HomeActivityTest.row(home, i).findViewById(R.id.imgViewVideoCover);
            waitUntil(() -> cover.getDrawable() != null);
        }
        assertEquals(2, list.getChildCount());
        File cache = new File(ContentUtil.IMAGE_LOADER_CACHE);
        Activity settings = open(home, R.id.navigate_right_lay);

        // The two cached covers together show as 0.06MB, with two decimals.
        assertEquals("0.06MB", text(settings, R.id.set_item_right_tv7));
        tap(settings, R.id.set_item_lay7);
        // Clearing blanks the label instead of showing zero and leaves the cache directory empty.
        assertEquals("", text(settings, R.id.set_item_right_tv7));
        assertEquals(0, cache.list().length);
    }

    @Test
    public void helpShowsThePageThatShipsWithTheApp() throws Exception {
        Activity help = open(SettingActivityTest.openSettings(), R.id.set_item_lay8);
        // The WebView loads from the app's asset folder. The asset is also read directly to
        // confirm it ships with the expected heading text.
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        try (InputStream page = help.getAssets().open("help.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("常见问题"));
        }
    }

    /**
     * Sets the newest version and the force flag, opens settings and checks the app's own version
     * label, then taps the update row. The resulting dialog or toast appears asynchronously.
     */
    private static Activity checkForUpdate(String newestCode, boolean force) {
        System.setProperty("stub.versionCode", newestCode);
        System.setProperty("stub.force", String.valueOf(force));
        Activity settings = SettingActivityTest.openSettings();
        assertEquals("1.0", text(settings, R.id.set_item_right_tv9));
        tap(settings, R.id.set_item_lay9);
        return settings;
    }

    private static AlertDialog upgradeDialog() {
        // getLatestAlertDialog stays null until a dialog is shown, so this waits for the server
        // reply to produce one.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted, such as starting an activity or finishing one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aForcedUpgradeOpensTheDownloadOrLeaves() {
        // A newest code of 2 with force set gives a dialog whose negative button quits the app.
        Activity settings = checkForUpdate("2", true);
        AlertDialog dialog = upgradeDialog();
        assertEquals("退出应用", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download is an ACTION_VIEW intent for the apk path on the test server's address.
        assertEquals(server.getAddress() + "/tf30/thirtys.apk", download.getDataString());

        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // The negative button of a forced upgrade finishes settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aNewerOptionalVersionCanWait() {
        Activity settings = checkForUpdate("2", false);
        AlertDialog dialog = upgradeDialog();
        assertEquals("立即升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // The negative button of an optional upgrade only dismisses the dialog; settings stays
        // open.
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theAppsOwnVersionIsTheLatest() {
        // A newest code of 1 gives the up-to-date toast and no dialog.
        checkForUpdate("1", true);
        waitForToast("当前是最新版本");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
