/*
 * Shows the track info dialog for one AudioItem using only the item's title and description,
 * clearing the artist, album, year and shoutcast fields.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910655_b795507d70$17 implements Runnable {
	final Podcast_1580910655_b795507d70 activity;
	final AudioItem item;

	Podcast_1580910655_b795507d70$17(Podcast_1580910655_b795507d70 activity,
											AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Does the same as the TrackInfoCallback given a null result, so the dialog never shows
		// leftover values from an earlier track.
		this.activity.removeDialog(3);
		this.activity.stopProgress();
		this.activity.trackInfoTitle = item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.description;
		this.activity.updateTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.refreshTrackInfoDialog();
		this.activity.showDialog(2);
	}
}
