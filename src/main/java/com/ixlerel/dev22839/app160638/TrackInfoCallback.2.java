/*
 * Fills the owner's track-info fields for one audio item from a tag lookup, then applies them and
 * opens the owner's dialog. The item's own title and description are always used, while artist,
 * album and year come from the result.
 */
package com.ixlerel.dev22839.app160638;

final class TrackInfoCallback
	implements InfoListener
{
	final Podcast_1580909728_08fc9bbad0 owner;
	final AudioItem item;

	TrackInfoCallback(Podcast_1580909728_08fc9bbad0 pop, AudioItem audioItem)
	{
		owner = pop;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.finishTrackInfoLookup();
		owner.trackInfoTitle = item.title;
		// A null result still opens the dialog. Artist, album and year are blanked so that values
		// from an earlier track are not shown.
		if(trackInfo != null)
		{
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
