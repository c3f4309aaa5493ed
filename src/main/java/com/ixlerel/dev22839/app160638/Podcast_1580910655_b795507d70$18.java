/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info message as a long toast, without
 * opening any track info dialog.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580910655_b795507d70$18 implements Runnable {
	final Podcast_1580910655_b795507d70 activity;

	Podcast_1580910655_b795507d70$18(Podcast_1580910655_b795507d70 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
