/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer instance as the context.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580910096_1371054b1a$18 implements Runnable {
    final Podcast_1580910096_1371054b1a this$0;

    Podcast_1580910096_1371054b1a$18(Podcast_1580910096_1371054b1a podcast_1580910096_1371054b1a) {
        this.this$0 = podcast_1580910096_1371054b1a;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }
}
