/*
 * Exercises the home video list against the test server: rows for the server's videos, tap-to-play
 * on each row's TextureViewPlayer, stopping with the activity lifecycle, row recycling and a
 * refused video address. row is shared with SettingToolsTest and waits for the list to fill before
 * returning a child. Time moves only when a test idles the main Looper, so playback and delayed
 * callbacks advance only at those points.
 */
package com.meldarel.thirtys.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.BaseApplication;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.widgets.TextureViewPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestCase {

    /**
     * Runs before every test, since each one may play a video and the shadow player needs media
     * info for any source it is handed.
     */
    @Before
    public void videosCanBePlayed() {
        // The host's media player plays any address it is given for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Waits until the list has more than position children, then returns that child. position
     * counts attached child views, not adapter items.
     */
    static View row(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.listview_reviewed);
        waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void homeListsTheServersVideosWithDateHeadersAndCovers() {
        HomeActivity home = start(HomeActivity.class);
        View first = row(home, 0);
        View second = row(home, 1);

        assertEquals("清晨的海边", text(first, R.id.txtViewTitle));
        assertEquals("三十秒看日出", text(first, R.id.txtViewComment));
        // Only the first row shows its date header; the second row's header is GONE. The cover
        // image loads after the text, so it is waited for last.
        assertEquals(View.VISIBLE, first.findViewById(R.id.video_lay_time).getVisibility());
        assertEquals("12月15日", text(first, R.id.middle_time_tv));
        assertEquals("城市夜景", text(second, R.id.txtViewTitle));
        assertEquals(View.GONE, second.findViewById(R.id.video_lay_time).getVisibility());
        waitUntil(() -> ((ImageView) first.findViewById(R.id.imgViewVideoCover)).getDrawable() != null);
    }

    @Test
    public void aTappedVideoPlaysUntilHomeStops() {
        // Keeps the controller so the test can drive pause, stop, restart and resume itself.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View first = row(controller.get(), 0);
        TextureViewPlayer player = first.findViewById(R.id.viewVideoPreview);
        View cover = first.findViewById(R.id.imgViewVideoCover);

        first.findViewById(R.id.imgViewVideoControl).performClick();
        waitUntil(player::isPlaying);
        // Three seconds of main-looper time checks that playback keeps going past its start. The
        // one-minute media length set before the test means it cannot have ended yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, cover.getVisibility());

        // Pausing and stopping the activity must stop the player and bring the cover back over the
        // preview.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());

        // stopped while the paused first seconds hold the video, it stays stopped
        controller.restart().resume();
        first.findViewById(R.id.imgViewVideoControl).performClick();
        waitUntil(player::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        controller.pause().stop();
        // The two extra seconds let any callback posted during the first seconds of playback run.
        // The player must still be stopped after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
    }

    @Test
    public void aRecycledRowPlaysOnlyItsNewItem() {
        HomeActivity home = start(HomeActivity.class);
        View first = row(home, 0);
        ListView list = home.findViewById(R.id.listview_reviewed);
        TextureViewPlayer player = first.findViewById(R.id.viewVideoPreview);
        // A one-element array lets the lambda set the flag. The listener fires when the request
        // queue finishes a request, here the address request started by the tap.
        boolean[] answered = {false};
        BaseApplication.requestQueue.addRequestFinishedListener(request -> answered[0] = true);

        // the list recycles the row for the third video, as scrolling does, before the path arrives
        first.findViewById(R.id.imgViewVideoControl).performClick();
        // Rebinding the same row view to position 2 makes it show another item while the first
        // item's request is still pending.
        list.getAdapter().getView(2, first, list);
        waitUntil(() -> answered[0]);
        // Idling runs the reply's main-thread work. The answer for the old item must not start the
        // player of the rebound row.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());

        // recycled for the second video while playing the third: a tap asks for the second's
        first.findViewById(R.id.imgViewVideoControl).performClick();
        waitUntil(player::isPlaying);
        // Rebinding to position 1 while the third video plays means the next tap asks for the
        // second video's address. The server refuses that address, as aRefusedAddressResetsTheRow
        // also shows.
        list.getAdapter().getView(1, first, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        first.findViewById(R.id.imgViewVideoControl).performClick();
        waitForToast("视频不存在");
    }

    @Test
    public void aRefusedAddressResetsTheRow() {
        View second = row(start(HomeActivity.class), 1);
        View control = second.findViewById(R.id.imgViewVideoControl);

        control.performClick();
        // The control hides as soon as it is tapped. Once the refusal toast appears, the row is
        // back to idle: control shown, progress bar gone and player not playing.
        assertEquals(View.GONE, control.getVisibility());
        waitForToast("视频不存在");
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.progressBar1).getVisibility());
        assertFalse(((TextureViewPlayer) second.findViewById(R.id.viewVideoPreview)).isPlaying());
    }
}
