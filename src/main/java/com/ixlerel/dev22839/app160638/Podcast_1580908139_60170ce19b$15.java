/*
 * Listener tied to one activity and one AudioItem: a fetched StreamInfo goes to the activity's
 * onTrackInfoReady with that item, and some failures record the failing URL on the activity.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908139_60170ce19b$15 implements StreamInfoTask.ListListener {

    private final Podcast_1580908139_60170ce19b activity;
    private final AudioItem item;

    Podcast_1580908139_60170ce19b$15(final Podcast_1580908139_60170ce19b activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo streamInfo) {
        activity.onTrackInfoReady(item, streamInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
    // keep the stream url for these error codes
        if (errorCode == -3 || errorCode == -1) {
            // Any other error code is ignored, so lastBadHtml keeps its previous value.
            activity.lastBadHtml = url;
        }
    }
}
