/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of
 * opening the track dialog.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1604408942_ec8a929f96$18 implements Runnable {

    final Podcast_1604408942_ec8a929f96 this$0;

    Podcast_1604408942_ec8a929f96$18(Podcast_1604408942_ec8a929f96 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);

        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
