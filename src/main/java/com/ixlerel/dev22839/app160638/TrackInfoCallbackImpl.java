/*
 * Handles a track info result for one item. It closes the progress dialog, sets the title and
 * description from the item and the artist, album and year from the result, and then refreshes the
 * views and shows the track info dialog.
 */
package com.ixlerel.dev22839.app160638;

final class TrackInfoCallbackImpl implements TrackInfoCallback {
	final Podcast_1580908674_998a1cf3fe activity;
	private final AudioItem item;

	TrackInfoCallbackImpl(final Podcast_1580908674_998a1cf3fe activity
	, final AudioItem item
	) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( final TrackInfo info
	) {
		// dialog 3: track info progress
		activity.removeDialog( 3 );
		activity.finishTrackInfoRequest();

		activity.trackInfoTitle = item.title;

		// A null info blanks artist, album and year. A non-null info has its values copied as they
		// are, so any of them may still be null.
		if ( info != null ) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// The shoutcast field is always cleared here, whatever info holds.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		// Runs after the views are filled, as in ShowTrackInfoRunnable.
		activity.prepareTrackInfoDialog();

		// dialog 2: track info
		activity.showDialog( 2 );
	}

}
