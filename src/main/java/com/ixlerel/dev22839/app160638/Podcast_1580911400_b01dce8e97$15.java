/*
 * Callback that, when stream info arrives, shows track info for one audio item on the activity.
 * When the error code i is -3 or -1, it stores s in the activity's lastBadHtml; other codes are
 * ignored.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911400_b01dce8e97$15
	implements StreamInfoTask.ListListener
{

	Podcast_1580911400_b01dce8e97$15(Podcast_1580911400_b01dce8e97 this$0, AudioItem audioitem)
	{
		this.this$0 = this$0;
		item = audioitem;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo streaminfo)
	{
		Podcast_1580911400_b01dce8e97.showTrackInfo(this$0, item, streaminfo);
	}

	@Override
	public final void onStreamInfoError(String s, int i)
	{
		if (i == -3 || i == -1)
			this$0.lastBadHtml = s;
	}

	final Podcast_1580911400_b01dce8e97 this$0;
	final AudioItem item;
}
