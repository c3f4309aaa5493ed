/*
 * Fills the activity's track info from the item alone, with artist, album, year and shoutcast left
 * blank. It then swaps the progress dialog for the track info dialog, following the same steps as
 * TrackInfoCallbackImpl with null info.
 */
package com.ixlerel.dev22839.app160638;

final class ShowTrackInfoRunnable implements Runnable {
    final Podcast_1580908674_998a1cf3fe activity;
	private final AudioItem item;

	ShowTrackInfoRunnable( final Podcast_1580908674_998a1cf3fe activity
    , final AudioItem item
	) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void run() {
		// dialog 3: track info progress
		activity.removeDialog( 3 );
        activity.finishTrackInfoRequest();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		// The views are refreshed and the flag is set before the dialog is prepared and shown.
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.prepareTrackInfoDialog();

		// dialog 2: track info
		activity.showDialog( 2 );
	}
}
