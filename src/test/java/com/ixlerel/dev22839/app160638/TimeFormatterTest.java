/*
 * Checks TimeFormatter's clock-style time strings and its byte-progress text, with Robolectric
 * supplying the Context that formatProgress needs.
 */
package com.ixlerel.dev22839.app160638;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void formatsTimesAndDownloadProgress() {
        // 999 ms truncates to 0 seconds. Hours appear only from 3600 seconds, as 3605 gives
        // 1:00:05.
        assertEquals("0:00", TimeFormatter.formatMillis(999));
        assertEquals("59:59", TimeFormatter.formatMillis(3599_000));
        assertEquals("1:00:05", TimeFormatter.formatSeconds(3605));
        assertEquals("10:02:03", TimeFormatter.formatSeconds(36123));

        Context c = RuntimeEnvironment.getApplication();
        assertEquals("500 B of 900 B", TimeFormatter.formatProgress(c, 500, 900, "%1$s of %2$s"));
        assertEquals("Got 500 B", TimeFormatter.formatProgress(c, 500, "Got %1$s"));
        // 3,000,000,000 bytes is beyond the int range, and toProgress maps it to 2,929,687, which
        // is the byte count divided by 1024.
        assertEquals(3_000_000_000L / 1024, TimeFormatter.toProgress(3_000_000_000L));
    }
}
