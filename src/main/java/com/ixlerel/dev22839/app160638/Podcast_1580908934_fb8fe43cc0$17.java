/*
 * Shows the track-info dialog for one AudioItem without looked-up details: title and description
 * come from the item, and the other fields are emptied. Unlike the TrackInfoCallback path,
 * access$4000 runs before the fields are filled and before showingTrackInfo is set.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908934_fb8fe43cc0$17 implements Runnable {
    final Podcast_1580908934_fb8fe43cc0 this$0;
    final AudioItem val$item;
    
    Podcast_1580908934_fb8fe43cc0$17(final Podcast_1580908934_fb8fe43cc0 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Podcast_1580908934_fb8fe43cc0.access$3800(this.this$0);
        Podcast_1580908934_fb8fe43cc0.access$4000(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Podcast_1580908934_fb8fe43cc0.access$3600(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
