/*
 * Implements StreamInfoTask.ListListener for the one AudioItem held in val$item. A loaded
 * StreamInfo is passed with that item to the outer Podcast_1580910787_c2eecd4326's loadTrackInfo,
 * and an error may store its message in lastBadHtml.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910787_c2eecd4326$15 implements StreamInfoTask.ListListener {
    final /* synthetic */ Podcast_1580910787_c2eecd4326 this$0;
    final /* synthetic */ AudioItem val$item;

    Podcast_1580910787_c2eecd4326$15(Podcast_1580910787_c2eecd4326 this$0, AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onInfoLoaded(StreamInfo audioInfo) {
        // --- loads track info
        this.this$0.loadTrackInfo(this.val$item, audioInfo);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // --- keeps the message for error codes -3 and -1
        if (errorCode == -3 || errorCode == -1) {
            // Any other error code leaves lastBadHtml with its earlier value.
            this.this$0.lastBadHtml = message;
        }
    }
}
