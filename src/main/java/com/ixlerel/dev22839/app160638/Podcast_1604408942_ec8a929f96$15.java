/*
 * Passes download results for one AudioItem to its Podcast_1604408942_ec8a929f96 owner, which gets
 * finished downloads through onTrackDownloaded.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1604408942_ec8a929f96$15 implements Downloader.DownloadListener {

    final Podcast_1604408942_ec8a929f96 this$0;
    final AudioItem val$item;

    Podcast_1604408942_ec8a929f96$15(Podcast_1604408942_ec8a929f96 THIS, AudioItem audioItem) {
        this.this$0 = THIS;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloaded(final DownloadResult dl) {
        this.this$0.onTrackDownloaded(this.val$item, dl);
    }

    @Override
    public final void onDownloadError(final String method, final int error) {
        // Only error codes -3 and -1 store the method in lastBadHtml; other codes are ignored.
        if (error == -3 || error == -1) {
            this.this$0.lastBadHtml = method;
        }
    }
}
