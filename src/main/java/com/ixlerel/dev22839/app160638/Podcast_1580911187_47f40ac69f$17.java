/*
 * Runnable that opens the track-info dialog for one AudioItem using only its title and
 * description. It leaves artist, album, year and shoutcast empty, then collapses the panel and
 * shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911187_47f40ac69f$17 implements Runnable {
	final AudioItem item;
	final Podcast_1580911187_47f40ac69f outer;

	Podcast_1580911187_47f40ac69f$17(Podcast_1580911187_47f40ac69f outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	final public void run() {
		outer.removeDialog(3);
		outer.hideFullPlv();
		outer.showDiskKnob();
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.collapsePanel();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
