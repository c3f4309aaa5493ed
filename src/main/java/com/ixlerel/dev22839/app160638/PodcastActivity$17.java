package com.ixlerel.dev22839.app160638;

/**
 * Sets the same fields as PodcastActivity$16 does without a TrackInfo, so dialog 2 shows only
 * title and description.
 */
final class PodcastActivity$17 implements Runnable {

    private final PodcastActivity activity;
    private final AudioItem item;

    PodcastActivity$17(final PodcastActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;            
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
    // remove track info state
        activity.stopRunnableWaitingForTrackInfoDownload();
        // Both runnables are stopped before the fields change.
        activity.stopRunnableForDelayedTickerTextUpdate();
    // provide just enough info when only the title is known
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.prepareBitmap();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
