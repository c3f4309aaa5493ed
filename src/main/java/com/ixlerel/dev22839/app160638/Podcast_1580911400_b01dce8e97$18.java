/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast with
 * duration 1, which is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev22839.app160638;

import android.widget.Toast;

final class Podcast_1580911400_b01dce8e97$18
	implements Runnable
{

	Podcast_1580911400_b01dce8e97$18(Podcast_1580911400_b01dce8e97 this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, com.ixlerel.dev22839.app160638.R.string.unable_to_get_track_info, 1).show();
	}

	final Podcast_1580911400_b01dce8e97 this$0;
}
