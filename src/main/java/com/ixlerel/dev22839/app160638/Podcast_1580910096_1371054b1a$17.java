/*
 * Runs the same steps as the track-info callback in $16 for the case where there is no track info.
 * The title and description come from the item, and artist, album, year and shoutcast are cleared
 * before dialog 2 is shown.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910096_1371054b1a$17 implements Runnable {
    final Podcast_1580910096_1371054b1a this$0;
    final AudioItem                            item;

    Podcast_1580910096_1371054b1a$17(Podcast_1580910096_1371054b1a podcast_1580910096_1371054b1a, AudioItem audioItem) {
        this.this$0 = podcast_1580910096_1371054b1a;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.disposePlayer();
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        // Runs after the description field has been set from the item.
        this.this$0.extractTrackInfoDescription();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshTrackInfo();
        this.this$0.showDialog(2);
    }
}
