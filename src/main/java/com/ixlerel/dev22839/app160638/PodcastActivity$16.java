package com.ixlerel.dev22839.app160638;

/**
 * Fills the activity's track info fields for item; a null trackInfo leaves only title and
 * description set.
 */
final class PodcastActivity$16 implements TrackInfoCallback {

    private final PodcastActivity activity;
    private final AudioItem item;

    PodcastActivity$16(final PodcastActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(final TrackInfo trackInfo) {
        activity.removeDialog(3);
    // remove old track info state
        activity.stopRunnableWaitingForTrackInfoDownload();
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
        // provide minimal info when item only contains title
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Cleared in both branches so no earlier value carries into dialog 2.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.prepareBitmap();
        activity.showingTrackInfo = true;
        activity.stopRunnableForDelayedTickerTextUpdate();
        // Shown last, after every field and the bitmap are set.
        activity.showDialog(2);
    }
}
