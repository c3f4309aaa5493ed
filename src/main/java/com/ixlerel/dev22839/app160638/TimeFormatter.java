package com.ixlerel.dev22839.app160638;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for playback times ("m:ss", or "h:mm:ss" from one hour) and download progress.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A position or duration in milliseconds. */
    static String formatMillis(long ms) {
        return formatSeconds(ms / 1000);
    }

    /** A duration in seconds, as AudioItem.duration holds it. */
    static String formatSeconds(long s) {
        long hours = s / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** fmt (downloading_x_of_y_bytesize) filled with the two byte counts as file sizes. */
    static String formatProgress(Context c, long done, long total, String fmt) {
        return String.format(fmt, Formatter.formatFileSize(c, done), Formatter.formatFileSize(c, total));
    }

    /** fmt (downloading_x_bytesize) filled with the byte count as a file size. */
    static String formatProgress(Context c, long done, String fmt) {
        return String.format(fmt, Formatter.formatFileSize(c, done));
    }

    /** A byte count in kilobytes, for a ProgressBar's int range; use it for max and progress alike. */
    static int toProgress(long bytes) {
        return (int) (bytes / 1024);
    }
}
