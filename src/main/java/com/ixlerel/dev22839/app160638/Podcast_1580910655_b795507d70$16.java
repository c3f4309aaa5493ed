/*
 * Fills the activity's track info fields for one AudioItem from a TrackInfo result, then shows
 * track info dialog 2 after removing dialog 3 and stopping progress.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910655_b795507d70$16 implements TrackInfoCallback {
	final Podcast_1580910655_b795507d70 activity;
	final AudioItem item;

	Podcast_1580910655_b795507d70$16(Podcast_1580910655_b795507d70 activity,
											AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.stopProgress();
		this.activity.trackInfoTitle = item.title;
		// A null result leaves artist, album and year as empty strings, while the title and
		// description always come from the item.
		if (info != null) {
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.description;
		this.activity.updateTrackInfoViews();
		this.activity.showingTrackInfo = true;
		// Views and dialog contents are refreshed before showDialog(2), so the dialog opens with
		// these values.
		this.activity.refreshTrackInfoDialog();
		this.activity.showDialog(2);
	}
}
