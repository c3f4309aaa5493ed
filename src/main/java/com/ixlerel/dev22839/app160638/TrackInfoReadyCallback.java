/*
 * Fills the outer object's track-info state from the item's title and description plus the artist,
 * album and year of the received TrackInfo. It then refreshes the fields and shows dialog 2, in
 * the same steps as ShowTrackInfoRunnable.
 */
package com.ixlerel.dev22839.app160638;

final class TrackInfoReadyCallback implements TrackInfoCallback {

	final Podcast_1580908347_673a660b3a outer;
	final AudioItem item;

	TrackInfoReadyCallback(Podcast_1580908347_673a660b3a outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.clearTrackInfoState();

		outer.trackInfoTitle = item.title;
		// A null trackInfo still opens the dialog, with blank artist, album and year; shoutcast is
		// blank either way.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.refreshTrackInfoFields();

		outer.showingTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
