/*
 * Builds a bare Activity holding a ListView and copies two cover images from stubs/data/covers
 * into its files directory. The adapter gets two VideoInfoPost drafts whose cover paths point at
 * those copies. The test checks the formatted time on each row, and that tapping the first draft
 * plays it and hides its cover. It also checks that the one-item popup menu on the second row
 * deletes that draft from the list on screen and from the drafts list passed in. Its cover file is
 * deleted from disk as well.
 */
package com.meldarel.thirtys.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.meldarel.thirtys.AppTestCase;
import com.meldarel.thirtys.BaseApplication;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.VideoInfoPost;
import com.meldarel.thirtys.entry.VideoPlayItem;
import com.meldarel.thirtys.widgets.TextureViewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The draft list as a caller uses it: an activity's ListView fed drafts whose covers are on disk. */
@RunWith(RobolectricTestRunner.class)
public class VideoDraftAdapterTest extends AppTestCase {

    @Test
    public void draftsShowPlayAndDeleteWithTheirCovers() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the host's media player plays the first draft's own video file, and no other address
        String video = new File(host.getFilesDir(), "draft0.mp4").getPath();
        // Any other source gets null media info, so only the first draft's path can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(video))
                ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        List<VideoPlayItem> drafts = new ArrayList<>();
        File[] covers = new File[2];
        for (int i = 0; i < 2; i++) {
            covers[i] = new File(host.getFilesDir(), "draft" + i + ".png");
            // Covers 1.png and 2.png are copied to draft0.png and draft1.png, read from a path
            // relative to the working directory.
            Files.copy(new File("stubs/data/covers/" + (i + 1) + ".png").toPath(), covers[i].toPath());
            // Each draft is one day, 86400 s, older than the one before, so the two rows show
            // consecutive days.
            drafts.add(new VideoInfoPost(new File(host.getFilesDir(), "draft" + i + ".mp4").getPath(), "草稿" + i,
                    1797336000L - i * 86400, covers[i].getPath()));
        }
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new VideoDraftAdapter(host, drafts, BaseApplication.mImageLoader));
        // Rows are created when the list lays out, so the test waits for both children.
        waitUntil(() -> list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("2026-12-15", ((TextView) first.findViewById(R.id.txtViewVideoTime)).getText().toString());
        assertEquals("2026-12-14", ((TextView) list.getChildAt(1).findViewById(R.id.txtViewVideoTime)).getText().toString());
        first.findViewById(R.id.imgViewVideoControl).performClick();
        waitUntil(((TextureViewPlayer) first.findViewById(R.id.viewVideoPreview))::isPlaying);
        assertEquals(View.GONE, first.findViewById(R.id.imgViewVideoCover).getVisibility());

        list.getChildAt(1).findViewById(R.id.viewGrpMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(1, menu.getMenu().size());
        // The only menu item is chosen by calling the popup's click listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitUntil(() -> list.getChildCount() == 1);
        // The adapter removes the draft from the same list object the test passed in, and deletes
        // only that draft's cover.
        assertEquals(1, drafts.size());
        assertFalse(covers[1].exists());
        assertTrue(covers[0].exists());
    }
}
