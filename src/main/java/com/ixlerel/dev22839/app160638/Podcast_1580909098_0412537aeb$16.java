/*
 * Fills the podcast's track-info fields for one audio item when track info arrives, then refreshes
 * the views and shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909098_0412537aeb$16 implements TrackInfoCallback
{
  final Podcast_1580909098_0412537aeb podcast;
  final AudioItem item;

  Podcast_1580909098_0412537aeb$16(Podcast_1580909098_0412537aeb podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.podcast.removeDialog(3);
    this.podcast.clearTrackInfo();
    this.podcast.trackInfoTitle = this.item.title;
    // Null track info clears artist, album and year to empty strings instead of keeping older
    // values. The title and description always come from the item.
    if (trackInfo != null)
    {
      this.podcast.trackInfoArtist = trackInfo.artist;
      this.podcast.trackInfoAlbum = trackInfo.album;
      this.podcast.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.description;
    this.podcast.updateTrackInfoViews();
    this.podcast.showingTrackInfo = true;
    this.podcast.startRefreshProgress();
    this.podcast.showDialog(2);
  }
}
