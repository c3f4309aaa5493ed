package com.ixlerel.dev22839.app160638;

final class PodcastActivity$15 implements DownloadCallbacks.DownloadListener {

    private final PodcastActivity activity;
    private final AudioItem item;

    PodcastActivity$15(final PodcastActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloadComplete(final DownloadResult downloadResult) {
        // Passes along the item this listener was created for.
        activity.prepareTrackInfo(item, downloadResult);
    }

    @Override
    public final void onDownloadError(final String bytesInString, final int exceptionId) {
    // keep the received text for these error codes
        if (exceptionId == -3 || exceptionId == -1) {
            // Other codes leave lastBadHtml holding whatever was kept before.
            activity.lastBadHtml = bytesInString;
        }
    }
}
