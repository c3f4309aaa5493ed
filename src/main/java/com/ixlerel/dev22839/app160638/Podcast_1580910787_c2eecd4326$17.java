/*
 * Runnable for one AudioItem that removes dialog 3, then clears and refills the outer
 * Podcast_1580910787_c2eecd4326's track info fields from the item's title and description alone.
 * Artist, album, year and shoutcast are set empty, and the runnable then shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910787_c2eecd4326$17 implements Runnable {
    final /* synthetic */ Podcast_1580910787_c2eecd4326 this$0;

    final /* synthetic */ AudioItem val$item;

    Podcast_1580910787_c2eecd4326$17(Podcast_1580910787_c2eecd4326 this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.startRefreshAnimation();
        this.this$0.trackInfoTitle = val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        this.this$0.updateTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
