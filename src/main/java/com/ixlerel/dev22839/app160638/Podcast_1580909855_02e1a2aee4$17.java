/*
 * Runnable that opens the owner's track info dialog for an AudioItem using only its title and
 * description, with artist, album, year and shoutcast blanked.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909855_02e1a2aee4$17 implements Runnable
{
    final AudioItem item;
    private final Podcast_1580909855_02e1a2aee4 owner;

    Podcast_1580909855_02e1a2aee4$17(Podcast_1580909855_02e1a2aee4 owner, AudioItem audioitem)
    {
        this.owner = owner;
        item = audioitem;
    }

    @Override
    public final void
    run()
    {
        owner.removeDialog(3);
        Podcast_1580909855_02e1a2aee4.access$3800(owner);

        // Here access$4000 runs before the track info fields are set, while access$3600 still
        // follows them.
        Podcast_1580909855_02e1a2aee4.access$4000(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        Podcast_1580909855_02e1a2aee4.access$3600(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
