/*
 * Fills the outer object's track-info fields from an audio item alone, with artist, album, year
 * and shoutcast left blank. It then removes dialog 3, refreshes the fields and shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class ShowTrackInfoRunnable implements Runnable {

	final Podcast_1580908347_673a660b3a outer;
	final AudioItem item;

	ShowTrackInfoRunnable(Podcast_1580908347_673a660b3a outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.clearTrackInfoState();

		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		outer.refreshTrackInfoFields();

		outer.showingTrackInfo = true;
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}
}
