/*
 * Shows dialog 2 for the captured AudioItem using only its title and description, after removing
 * dialog 3 and stopping the lookup. The steps match the null-result path of the TrackInfoCallback
 * above.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1604408942_ec8a929f96$17 implements Runnable {

    final Podcast_1604408942_ec8a929f96 this$0;
    final AudioItem val$item;

    Podcast_1604408942_ec8a929f96$17(Podcast_1604408942_ec8a929f96 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();

        this.this$0.trackInfoTitle = this.val$item.title;
        // Artist, album, year and shoutcast are cleared so the views do not keep values from an
        // earlier track.
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackDialog();
        this.this$0.showDialog(2);
    }
}
