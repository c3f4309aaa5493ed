/*
 * Shows the track-info dialog for one audio item without any tags. Only the item's title and
 * description are filled in.
 */
package com.ixlerel.dev22839.app160638;

final class TrackInfoRunnable
	implements Runnable
{
	final Podcast_1580909728_08fc9bbad0 owner;
	final AudioItem item;

	TrackInfoRunnable(Podcast_1580909728_08fc9bbad0 pop, AudioItem audioItem)
	{
		owner = pop;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.finishTrackInfoLookup();
		owner.trackInfoTitle = item.title;
		// Every tag field is reset to empty so that no earlier track's values carry over.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.applyTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
