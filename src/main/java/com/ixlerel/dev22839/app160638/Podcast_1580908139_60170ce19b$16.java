/*
 * Callback that closes dialog 3, clears the activity's pending load, copies the item's title and
 * description plus any TrackInfo fields into the activity, then opens dialog 2.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908139_60170ce19b$16 implements TrackInfoCallback {

    private final Podcast_1580908139_60170ce19b activity;
    private final AudioItem item;

    Podcast_1580908139_60170ce19b$16(final Podcast_1580908139_60170ce19b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
    // remove old track info state
        activity.activeLoadTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.title;
        // A null TrackInfo is accepted here, and the fields are then blanked so no values from an
        // earlier item remain.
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
        // Blanked in both branches, since no TrackInfo field supplies it.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Resetting to 0 opens the dialog at its top rather than at the previous item's scroll
        // position.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Shown last, after every field is set.
        activity.showDialog(2);
    }
}
