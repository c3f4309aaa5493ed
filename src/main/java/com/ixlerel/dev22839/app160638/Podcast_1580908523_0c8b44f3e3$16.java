/*
 * When track info arrives for an item, removes dialog 3, fills the activity's track fields from
 * the item and the info, runs the activity's helpers, and shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908523_0c8b44f3e3$16 implements TrackInfoCallback
{
	final Podcast_1580908523_0c8b44f3e3 outer;
	final AudioItem item;

	Podcast_1580908523_0c8b44f3e3$16(Podcast_1580908523_0c8b44f3e3 activity, AudioItem audioitem)
	{
		outer = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		Podcast_1580908523_0c8b44f3e3.access$3800(outer);
		outer.trackTitle = item.title;
		// A null result blanks artist, album and year, so values from an earlier track are not
		// left behind.
		if(trackinfo != null)
		{
			outer.trackArtist = trackinfo.artist;
			outer.trackAlbum = trackinfo.album;
			outer.trackYear = trackinfo.year;
		} else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Podcast_1580908523_0c8b44f3e3.access$3600(outer);
		outer.trackInfoShown = true;
		Podcast_1580908523_0c8b44f3e3.access$4000(outer);
		outer.showDialog(2);
	}
}
