/*
 * Listener for one AudioItem's stream lookup: it passes a result back to the outer activity
 * together with that item, and keeps the page text from some failures.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580911187_47f40ac69f$15 implements StreamInfoFetcher.ListListener {
	final AudioItem item;
	final Podcast_1580911187_47f40ac69f outer;

	Podcast_1580911187_47f40ac69f$15(Podcast_1580911187_47f40ac69f outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	final public void onStreamInfo(StreamInfo streamInfo) {
		outer.onGetStreamInfoResult(item, streamInfo);
	}

	@Override
	final public void onError(String lastHtml, int errorCode) {
		// Only error codes -3 and -1 store lastHtml in outer.lastBadHtml; other errors are
		// ignored.
		if (errorCode == -3 || errorCode == -1) {
			outer.lastBadHtml = lastHtml;
		}
	}
}
