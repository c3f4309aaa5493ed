/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string on the outer
 * Podcast_1580908934_fb8fe43cc0.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580908934_fb8fe43cc0$18 implements Runnable {
    final Podcast_1580908934_fb8fe43cc0 this$0;
    
    Podcast_1580908934_fb8fe43cc0$18(final Podcast_1580908934_fb8fe43cc0 this$0) { this.this$0 = this$0; }
   
    @Override
    public final void run() { this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); }
}
