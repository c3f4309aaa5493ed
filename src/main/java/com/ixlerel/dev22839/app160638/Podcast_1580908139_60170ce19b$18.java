/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580908139_60170ce19b$18 implements Runnable {

    private final Podcast_1580908139_60170ce19b activity;

    Podcast_1580908139_60170ce19b$18(final Podcast_1580908139_60170ce19b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed here as on the success paths, which also remove it first.
        activity.removeDialog(3);
        Toast.makeText(
                activity, 
                R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG
        ).show();
    }
}
