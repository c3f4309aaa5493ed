/*
 * Passes stream-info results for one audio item to the owner. On some errors it stores the failed
 * URL in the owner's pendingHtml.
 */
package com.ixlerel.dev22839.app160638;

final class TrackLoadListener implements StreamInfoTask.ListListener
{
	final Podcast_1580909728_08fc9bbad0 owner;
	final AudioItem item;

	TrackLoadListener(Podcast_1580909728_08fc9bbad0 pop, AudioItem audioItem)
	{
		owner = pop;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		// The item captured at construction goes back to the owner together with the result.
		owner.onTrackInfoLoaded(item, streamInfo);
	}

	@Override
	public final void onError(String url, int errorType)
	{
		// Only error types -3 and -1 keep the URL.
		if (errorType == -3 || errorType == -1) {
			owner.pendingHtml = url;
		}
	}
}
