package com.ixlerel.dev22839.app160638;

/**
 * Sets the same fields as Podcast_1580908139_60170ce19b$16 does without a TrackInfo, so dialog 2 shows only
 * title and description.
 */
final class Podcast_1580908139_60170ce19b$17 implements Runnable {

    private final Podcast_1580908139_60170ce19b activity;
    private final AudioItem item;

    Podcast_1580908139_60170ce19b$17(final Podcast_1580908139_60170ce19b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;            
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
    // remove track info state
        activity.activeLoadTask = null;
        activity.pendingItem = null;
    // provide just enough info when only the title is known
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
