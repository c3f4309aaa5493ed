/*
 * Runnable that opens the same dialog 2 as the TrackInfoCallback in
 * Podcast_1580909223_7a984927c9$16, but with no track details: only the title and file come from
 * the item, and the other fields are blanked.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909223_7a984927c9$17 implements Runnable {
    final /* synthetic */ Podcast_1580909223_7a984927c9 this$0;
    final /* synthetic */ AudioItem val$item;

    Podcast_1580909223_7a984927c9$17(Podcast_1580909223_7a984927c9 activity, AudioItem audioItem) {
        this$0 = activity;
        val$item = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Podcast_1580909223_7a984927c9.access$3800(this$0);
        // Unlike the callback path, access$4000 runs here before the fields are filled and before
        // trackInfoReady is set.
        Podcast_1580909223_7a984927c9.access$4000(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoFile = val$item.file;
        Podcast_1580909223_7a984927c9.access$3600(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
