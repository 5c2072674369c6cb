/*
 * Prints the visible text of the launcher and of the screen behind each of its three entries, and
 * asserts nothing. The printed text is the whole result. print walks the window's decor view
 * through collect. collect recurses depth-first into ViewGroups and writes one indented line for
 * each visible TextView.
 */
package com.meldarel.thirtys;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.thirtys.activitys.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would (README): the server stand-in up, the launcher screen started by
 * Robolectric, then each of its entries tapped; every screen's visible text is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        LaunchActivity launch = start(LaunchActivity.class);
        print(launch);
        // The home entry comes last in the array. LaunchActivityTest shows that tapping it
        // finishes the launcher.
        for (int entry : new int[] {R.id.launch_login_tv, R.id.launch_register_tv, R.id.launch_gohome_tv}) {
            System.out.println("-> tap \"" + text(launch, entry) + "\"");
            Activity screen = open(launch, entry);
            ListView list = screen.findViewById(R.id.listview_reviewed);
            // Only a screen holding the reviewed list fills it asynchronously, so the run waits
            // for its first row before printing; otherwise the printout could show an empty list.
            // Screens without that id return null and are printed at once.
            if (list != null) {
                waitUntil(() -> list.getChildCount() > 0);
            }
            print(screen);
        }
    }

    private static void print(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        collect(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view skips its whole subtree, since nothing under it can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prefers the text itself. An empty field falls back to its hint in brackets, and a
            // view with neither text nor hint adds no line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                out.append("  ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
