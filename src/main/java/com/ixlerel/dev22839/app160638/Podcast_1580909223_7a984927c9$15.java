/*
 * Download listener for one AudioItem: a finished download is handed, together with that item, to
 * the activity through access$2300, and status reports update the activity's
 * downloadStatusMessage.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580909223_7a984927c9$15 implements DownloadCallbacks.DownloadListener {
    final /* synthetic */ Podcast_1580909223_7a984927c9 this$0;
    final /* synthetic */ AudioItem val$item;

    Podcast_1580909223_7a984927c9$15(Podcast_1580909223_7a984927c9 activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onFinished(DownloadResult val$downloadResult) {
        Podcast_1580909223_7a984927c9.access$2300(this$0, val$item, val$downloadResult);
    }

    @Override
    public final void onStatus(String stage, int currentBytes) {
        // Only reports with a currentBytes of -3 or -1 change the stored stage text; all other
        // reports are ignored.
        if ((currentBytes == -3) || (currentBytes == -1)) {
            this$0.downloadStatusMessage = stage;
        }
    }
}
