/*
 * Download listener that passes each finished download, together with its AudioItem, to the outer
 * Podcast_1580908934_fb8fe43cc0 through access$2300.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580908934_fb8fe43cc0$15 implements Downloader.DownloadListener {
    final Podcast_1580908934_fb8fe43cc0 this$0;
    final AudioItem item;

    Podcast_1580908934_fb8fe43cc0$15(Podcast_1580908934_fb8fe43cc0 paramPodcast, AudioItem paramAudioItem) {
        this.this$0 = paramPodcast;
        this.item = paramAudioItem;
    }

    @Override
    public final void onDownloaded(DownloadResult paramDownloadResult) {
        Podcast_1580908934_fb8fe43cc0.access$2300(this.this$0, this.item, paramDownloadResult);
    }

    @Override
    public final void onStatus(String paramString, int paramInt) {
        // Only codes -3 and -1 keep the message, in lastBadHtml, and any other code leaves it
        // unchanged.
        if ((paramInt == -3) || (paramInt == -1)) {
            this.this$0.lastBadHtml = paramString;
        }
    }
}
