/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580911187_47f40ac69f$18 implements Runnable {
	final Podcast_1580911187_47f40ac69f outer;

	Podcast_1580911187_47f40ac69f$18(Podcast_1580911187_47f40ac69f outer) {
		super();
		this.outer = outer;
	}

	@Override
	final public void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
