/*
 * Feeds the same durations to the TimerUnit of VideoPlayAdapter and of VideoDraftAdapter and
 * expects identical hour, minute and second splits.
 */
package com.meldarel.thirtys.adapters;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Both adapters split a duration the same way; a rounded 60 s carries into the minute. */
public class TimerUnitTest {

    private static int[] play(long ms) {
        VideoPlayAdapter.TimerUnit unit = new VideoPlayAdapter.TimerUnit(ms);
        return new int[] {unit.hour, unit.minute, unit.second};
    }

    private static int[] draft(long ms) {
        VideoDraftAdapter.TimerUnit unit = new VideoDraftAdapter.TimerUnit(ms);
        return new int[] {unit.hour, unit.minute, unit.second};
    }

    @Test
    public void roundedSecondsCarryAndHundredHoursWrap() {
        // 59.6 s rounds to 60 and carries into 0:01:00, and 3725.6 s rounds to 1:02:06. 3599.5 s
        // rounds up to a full hour. 101 h plus 0.4 s reads as 1 h, so hours stay below 100, and
        // zero stays zero.
        long[] durations = {59_600, 3_725_600, 3_599_500, 101L * 3_600_000 + 400, 0};
        int[][] expected = {{0, 1, 0}, {1, 2, 6}, {1, 0, 0}, {1, 0, 0}, {0, 0, 0}};
        for (int i = 0; i < durations.length; i++) {
            assertArrayEquals("play " + durations[i], expected[i], play(durations[i]));
            assertArrayEquals("draft " + durations[i], expected[i], draft(durations[i]));
        }
    }
}
