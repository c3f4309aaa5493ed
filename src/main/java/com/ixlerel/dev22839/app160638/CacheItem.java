package com.ixlerel.dev22839.app160638;

import android.content.Context;

/**
 * One entry of the audio cache: the state of a track's URL, whether its file was downloaded, the
 * file's name in the cache directory and the stored playback position.
 */
public class CacheItem {

    public enum CacheState {
        NONE(0),
        QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.status_downloaded),
        READY(R.string.status_ready),
        CANCELLED(R.string.status_cancelled),
        ERROR(R.string.status_error),
        STREAMING(R.string.status_streaming),
        PLAYING(R.string.status_playing),
        PAUSED(R.string.status_paused),
        STOPPED(R.string.status_stopped);

        private final int labelRes;

        CacheState(int labelRes) {
            this.labelRes = labelRes;
        }

        /** The status text shown on the Episode screens; empty for NONE. */
        public String getLabel(Context context) {
            return labelRes != 0 ? context.getString(labelRes) : "";
        }
    }

    public CacheState state = CacheState.NONE;
    /** Set while the entry's file holds a finished download (AudioCacheService.setFlag). */
    public boolean downloaded;
    /** A file name only; AudioCacheService.getFilePath gives its path. */
    public String fileName = "";
    /** Stored playback position; -1 when there is none. */
    int progress = -1;

    static CacheItem empty() {
        return new CacheItem();
    }
}
