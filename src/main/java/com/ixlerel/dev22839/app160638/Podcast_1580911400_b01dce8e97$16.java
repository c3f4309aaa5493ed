/*
 * Callback that fills the activity's track-info fields for one item and then shows dialog 2. Title
 * and URL always come from the item. Artist, album and year come from the lookup result, or are
 * empty strings when it is null, and the comment is always cleared.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911400_b01dce8e97$16
	implements TrackInfoCallback
{

	Podcast_1580911400_b01dce8e97$16(Podcast_1580911400_b01dce8e97 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Podcast_1580911400_b01dce8e97.resetTrackInfo(this$0);
		this$0.trackInfoTitle = item.title;
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoComment = "";
		this$0.trackInfoUrl = item.url;
		Podcast_1580911400_b01dce8e97.refreshTrackInfoViews(this$0);
		// Marked ready only after the views have been refreshed with the new values.
		this$0.trackInfoReady = true;
		Podcast_1580911400_b01dce8e97.hideRefreshProgress(this$0);
		this$0.showDialog(2);
	}

	final Podcast_1580911400_b01dce8e97 this$0;
	final AudioItem item;
}
