/*
 * Removes dialog 3 and tells the user with a toast that track info could not be got.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580909098_0412537aeb$18 implements Runnable
{
  final Podcast_1580909098_0412537aeb podcast;

  Podcast_1580909098_0412537aeb$18(Podcast_1580909098_0412537aeb podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
  }
}
