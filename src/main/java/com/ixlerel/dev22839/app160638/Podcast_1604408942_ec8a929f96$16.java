/*
 * Fills the owner's track-info fields from a lookup result and shows dialog 2. Dialog 3 is removed
 * and the lookup stopped first. Title and description come from the captured AudioItem, and
 * artist, album and year come from the result.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1604408942_ec8a929f96$16 implements TrackInfoCallback {

    final Podcast_1604408942_ec8a929f96 this$0;
    final AudioItem val$item;

    Podcast_1604408942_ec8a929f96$16(Podcast_1604408942_ec8a929f96 THIS, AudioItem audioItem) {
        this.this$0 = THIS;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();

        this.this$0.trackInfoTitle = this.val$item.title;

        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        this.this$0.trackInfoShoutcast = "";

        this.this$0.trackInfoDescription = this.val$item.description;

        this.this$0.updateTrackInfoViews();

        // The flag and the prepared dialog are set before showDialog, so the dialog opens with the
        // fields filled in above.
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackDialog();

        this.this$0.showDialog(2);
    }
}
