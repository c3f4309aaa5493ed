/*
 * Passes stream info for one fixed item on to outer.loadTrackInfo. Error details are kept in
 * outer.lastBadHtml only for codes -3 and -1, and every other error is ignored.
 */
package com.ixlerel.dev22839.app160638;

final class StreamInfoListener implements StreamInfoTask.ListListener {

	final Podcast_1580908347_673a660b3a outer;
	final AudioItem item;

	StreamInfoListener(Podcast_1580908347_673a660b3a outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		outer.loadTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String exceptionDetails, int exceptionCode) {
		if (exceptionCode == -3 || exceptionCode == -1) {
			outer.lastBadHtml = exceptionDetails;
		}
	}
}
