/*
 * Removes dialog 3, runs two activity helpers, and fills the track fields with only the item's
 * title and description, blanking the rest before showing dialog 2. Unlike the track-info
 * callback, it calls access$4000 before the fields are set.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908523_0c8b44f3e3$17 implements Runnable
{
	final Podcast_1580908523_0c8b44f3e3 outer;
	final AudioItem item;

	Podcast_1580908523_0c8b44f3e3$17(Podcast_1580908523_0c8b44f3e3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Podcast_1580908523_0c8b44f3e3.access$3800(outer);
		Podcast_1580908523_0c8b44f3e3.access$4000(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Podcast_1580908523_0c8b44f3e3.access$3600(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
