/*
 * Listens for stream info about one audio item and passes it to prepareTrackInfo on the
 * Podcast_1580910096_1371054b1a instance held in this$0. On error it may keep the returned text in
 * that instance's lastBadHtml.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910096_1371054b1a$15 implements StreamInfoFetcher.ListListener {
	final AudioItem	item;
	final Podcast_1580910096_1371054b1a this$0;
	
	Podcast_1580910096_1371054b1a$15(Podcast_1580910096_1371054b1a paramMainAudioActivity,
                                     AudioItem paramAudioItem)
	{
		this.this$0 = paramMainAudioActivity;
		this.item = paramAudioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo paramStreamInfo) {
		this.this$0.prepareTrackInfo(this.item, paramStreamInfo);
	}
	
	@Override
	public final void onError(String oPlaylistHtml, int errorCode) {
		// Only error codes -3 and -1 keep the returned text.
		if (errorCode == -3 || errorCode == -1) {
			this.this$0.lastBadHtml = oPlaylistHtml;
		}
	}
	
}
