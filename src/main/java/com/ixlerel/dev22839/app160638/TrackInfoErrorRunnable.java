/*
 * Removes dialog 3 on the outer object and shows a long toast saying the track info could not be
 * obtained.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1580908347_673a660b3a outer;

	TrackInfoErrorRunnable(Podcast_1580908347_673a660b3a outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
