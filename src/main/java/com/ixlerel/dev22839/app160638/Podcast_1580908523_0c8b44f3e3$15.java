/*
 * Holds one activity and one audio item, passes stream info with both to a static helper on the
 * activity, and keeps the error text only for codes -3 or -1.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908523_0c8b44f3e3$15 implements StreamInfoTask.ListListener
{
	final Podcast_1580908523_0c8b44f3e3 outer;
	final AudioItem item;

	Podcast_1580908523_0c8b44f3e3$15(Podcast_1580908523_0c8b44f3e3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		Podcast_1580908523_0c8b44f3e3.access$2300(outer, item, streaminfo);
	}

	@Override
	public final void onError(String s, int i)
	{
		if(i == -3 || i == -1)
			outer.lastErrorText = s;
	}
}
