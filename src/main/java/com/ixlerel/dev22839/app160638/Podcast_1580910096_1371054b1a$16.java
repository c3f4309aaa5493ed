/*
 * Callback for when track info arrives for one item. It removes dialog 3, disposes the outer
 * instance's player, fills that instance's trackInfo fields from the item and the result, then
 * refreshes the track info and shows dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910096_1371054b1a$16 implements TrackInfoCallback {
    final Podcast_1580910096_1371054b1a this$0;
    final AudioItem                            item;

    Podcast_1580910096_1371054b1a$16(Podcast_1580910096_1371054b1a podcast_1580910096_1371054b1a, AudioItem audioItem) {
        this.this$0 = podcast_1580910096_1371054b1a;
        this.item = audioItem;

    }

    @Override
    public final void onTrackInfo(final TrackInfo paramTrackInfoObject) {
        this.this$0.removeDialog(3);
        this.this$0.disposePlayer();
        this.this$0.trackInfoTitle = this.item.title;
        // A null result gives empty artist, album and year, so values from an earlier item are not
        // shown.
        if (paramTrackInfoObject != null) {
            this.this$0.trackInfoArtist = paramTrackInfoObject.artist;
            this.this$0.trackInfoAlbum = paramTrackInfoObject.album;
            this.this$0.trackInfoYear = paramTrackInfoObject.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, and the description always comes from the item,
        // not from the track info.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        // Runs only after trackInfoDescription has been set from the item. All fields are assigned
        // before refreshTrackInfo and showDialog(2).
        this.this$0.extractTrackInfoDescription();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshTrackInfo();
        this.this$0.showDialog(2);
    }
}
