/*
 * Callback that, when track info arrives, removes dialog 3, calls the owner's access$3800, fills
 * the owner's track info fields from the AudioItem and the TrackInfo, then calls access$3600, sets
 * showingTrackInfo, calls access$4000 and opens dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909855_02e1a2aee4$16 implements TrackInfoCallback
{
    final AudioItem item;
    private final Podcast_1580909855_02e1a2aee4 owner;

    Podcast_1580909855_02e1a2aee4$16(Podcast_1580909855_02e1a2aee4 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void
    onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        Podcast_1580909855_02e1a2aee4.access$3800(owner);

        owner.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year blank rather than
        // left over from an earlier track.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Podcast_1580909855_02e1a2aee4.access$3600(owner);
        owner.showingTrackInfo = true;
        Podcast_1580909855_02e1a2aee4.access$4000(owner);
        owner.showDialog(2);
    }

}
