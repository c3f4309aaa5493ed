/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580908523_0c8b44f3e3$18 implements Runnable
{
	final Podcast_1580908523_0c8b44f3e3 outer;

	Podcast_1580908523_0c8b44f3e3$18(Podcast_1580908523_0c8b44f3e3 activity)
	{
		outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
