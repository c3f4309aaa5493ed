package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of track details.
 */
final class TrackInfoErrorRunnable
	implements Runnable
{
	final Podcast_1580909728_08fc9bbad0 owner;

	TrackInfoErrorRunnable(Podcast_1580909728_08fc9bbad0 pop)
	{
		owner = pop;
	}

	// This happens when the track information could not be obtained for some reason.
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast toast = Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
