/*
 * Removes dialog 3 and shows a toast saying that track info could not be fetched.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580910787_c2eecd4326$18 implements Runnable {
    final /* synthetic */ Podcast_1580910787_c2eecd4326 this$0;

    Podcast_1580910787_c2eecd4326$18(Podcast_1580910787_c2eecd4326 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
