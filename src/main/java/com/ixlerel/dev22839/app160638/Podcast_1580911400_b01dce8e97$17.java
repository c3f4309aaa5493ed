/*
 * Runnable that fills the activity's track info for one item with only its title and URL, clears
 * artist, album, year and comment, marks the info ready and shows dialog 2. This matches the
 * null-result path of the TrackInfoCallback, except that progress is hidden before the views
 * refresh.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911400_b01dce8e97$17
	implements Runnable
{

	Podcast_1580911400_b01dce8e97$17(Podcast_1580911400_b01dce8e97 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Podcast_1580911400_b01dce8e97.resetTrackInfo(this$0);
		Podcast_1580911400_b01dce8e97.hideRefreshProgress(this$0);
		this$0.trackInfoTitle = item.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoUrl = item.url;
		Podcast_1580911400_b01dce8e97.refreshTrackInfoViews(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	final Podcast_1580911400_b01dce8e97 this$0;
	final AudioItem item;
}
