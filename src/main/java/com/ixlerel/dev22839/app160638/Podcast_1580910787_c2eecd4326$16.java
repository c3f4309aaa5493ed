/*
 * Rebuilds the outer Podcast_1580910787_c2eecd4326's track info fields for one AudioItem, then
 * shows dialog 2. Dialog 3 is removed first and resetTrackInfo clears old values. Title and
 * description always come from the item, while artist, album and year come from the TrackInfo when
 * one is given. updateTrackInfo runs once all fields are set, before the refresh animation starts
 * and the dialog is shown.
 */
package com.ixlerel.dev22839.app160638;

/**
 * fills the track info dialog from the loaded track info
 */
final class Podcast_1580910787_c2eecd4326$16 implements TrackInfoCallback {
    final /* synthetic */ Podcast_1580910787_c2eecd4326 this$0;

    final /* synthetic */ AudioItem val$item;

    Podcast_1580910787_c2eecd4326$16(Podcast_1580910787_c2eecd4326 this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.resetTrackInfo();
        this.this$0.trackInfoTitle = val$item.title;
        // A null TrackInfo still shows the dialog, with artist, album and year left empty.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        this.this$0.updateTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.startRefreshAnimation();
        this.this$0.showDialog(2);
    }
}
