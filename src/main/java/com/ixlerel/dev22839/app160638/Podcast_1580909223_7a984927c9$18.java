/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a toast;
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580909223_7a984927c9$18 implements Runnable {
    final /* synthetic */ Podcast_1580909223_7a984927c9 this$0;

    Podcast_1580909223_7a984927c9$18(Podcast_1580909223_7a984927c9 activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
