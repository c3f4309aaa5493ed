/*
 * Passes the outcome of one item's stream info download back to the activity. On success it hands
 * the result and item to onStreamInfoDownloaded. On failure it records the URL in lastBadHtml only
 * for reasons -3 and -1 and ignores every other reason.
 */
package com.ixlerel.dev22839.app160638;

final class StreamInfoListener implements DownloadCallbacks.DownloadListener {
    private final Podcast_1580908674_998a1cf3fe activity;
    private final AudioItem item;

	StreamInfoListener( final Podcast_1580908674_998a1cf3fe activity
	, final AudioItem item
	) {
    	this.activity = activity;
    	this.item = item;
    }

	@Override
	public final void onDownloaded( final DownloadResult result
	) {
		activity.onStreamInfoDownloaded( item, result );
	}

	@Override
	public final void onFailed( final String url
	, final int failureReason
	) {
	    if ( failureReason == -3
	    || failureReason == -1
	    ) {
	        activity.lastBadHtml = url;
	    }
	}
}
