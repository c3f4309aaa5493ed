/*
 * Forwards download results for one AudioItem to the activity's track info display, and records
 * the URL whenever the status code is -3 or -1.
 */
package com.ixlerel.dev22839.app160638;

final class Podcast_1580910655_b795507d70$15 implements DownloadCallbacks.DownloadListener {
	final Podcast_1580910655_b795507d70 activity;
	final AudioItem item;

	Podcast_1580910655_b795507d70$15(Podcast_1580910655_b795507d70 activity,
	                                    AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult result) {
		this.activity.showTrackInfo(item, result);
	}

	@Override
	public final void onStatus(String url, int statusCode) {
		// Only these two codes set lastBadHtml; all other codes are ignored.
		if ((statusCode == -3) || (statusCode == -1)) {
			this.activity.lastBadHtml = url;
		}
	}
}
