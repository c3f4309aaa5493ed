/*
 * Handles a failed track info lookup: it closes the progress dialog and shows a long toast,
 * leaving the activity's track info fields unchanged.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast_1580908674_998a1cf3fe activity;

	TrackInfoErrorRunnable(final Podcast_1580908674_998a1cf3fe activity
	) {
    	this.activity = activity;
		}

	@Override
	public final void run() {
		// dialog 3: track info progress
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info
		, Toast.LENGTH_LONG
		).show();
	}

}
