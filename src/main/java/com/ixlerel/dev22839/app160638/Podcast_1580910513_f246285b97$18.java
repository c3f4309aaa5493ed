/*
 * Closes dialog 3 and shows a toast that track info is unavailable; the duration 1 equals
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580910513_f246285b97$18 implements Runnable {
   final Podcast_1580910513_f246285b97 this$0;

   Podcast_1580910513_f246285b97$18(Podcast_1580910513_f246285b97 activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
