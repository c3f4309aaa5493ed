/*
 * Receives stream-info results for one audio item. A result goes to the podcast's loadTrackInfo,
 * and on error code -3 or -1 the returned HTML is kept in lastHtml.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909098_0412537aeb$15 implements StreamInfoTask.ListListener
{
  final Podcast_1580909098_0412537aeb podcast;
  final AudioItem item;

  Podcast_1580909098_0412537aeb$15(Podcast_1580909098_0412537aeb podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.podcast.loadTrackInfo(this.item, streamInfo);
  }

  @Override
  public final void onError(String html, int code)
  {
    if ((code == -3) || (code == -1))
      this.podcast.lastHtml = html;
  }
}
