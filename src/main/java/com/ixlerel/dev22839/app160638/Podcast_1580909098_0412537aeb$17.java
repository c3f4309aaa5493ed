/*
 * Fills the track-info fields from the audio item alone, leaving artist, album, year and shoutcast
 * empty, and shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909098_0412537aeb$17 implements Runnable
{
  final Podcast_1580909098_0412537aeb podcast;
  final AudioItem item;

  Podcast_1580909098_0412537aeb$17(Podcast_1580909098_0412537aeb podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    this.podcast.clearTrackInfo();
    // Unlike the callback path, refresh starts before the fields are set and the views are
    // updated.
    this.podcast.startRefreshProgress();
    this.podcast.trackInfoTitle = this.item.title;
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.description;
    this.podcast.updateTrackInfoViews();
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
