/*
 * Callback that shows the track-info dialog for one AudioItem: it removes dialog 3, calls
 * hideFullPlv, and fills outer's track-info fields from the item and the TrackInfo. It then
 * collapses the panel and opens dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911187_47f40ac69f$16 implements TrackInfoCallback {
	final AudioItem item;
	final Podcast_1580911187_47f40ac69f outer;

	Podcast_1580911187_47f40ac69f$16(Podcast_1580911187_47f40ac69f outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	final public void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.hideFullPlv();
		outer.trackInfoTitle = item.title;
		// A null info still opens the dialog, with artist, album and year left blank.
		if (info != null) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.collapsePanel();
		outer.showingTrackInfo = true;
		outer.showDiskKnob();
		outer.showDialog(2);
	}
}
