/*
 * Shows the track-info dialog for one AudioItem once track details arrive. It removes dialog 3,
 * fills the outer instance's trackInfo fields, sets showingTrackInfo and shows dialog 2. Title and
 * description always come from the item, while artist, album and year come from the TrackInfo, or
 * become empty strings when it is null. The Shoutcast field is always emptied.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908934_fb8fe43cc0$16 implements TrackInfoCallback {
    final Podcast_1580908934_fb8fe43cc0 this$0;
    final AudioItem val$item;
    
    Podcast_1580908934_fb8fe43cc0$16(final Podcast_1580908934_fb8fe43cc0 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Podcast_1580908934_fb8fe43cc0.access$3800(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Podcast_1580908934_fb8fe43cc0.access$3600(this.this$0);
        this.this$0.showingTrackInfo = true;
        Podcast_1580908934_fb8fe43cc0.access$4000(this.this$0);
        this.this$0.showDialog(2);
    }
}
