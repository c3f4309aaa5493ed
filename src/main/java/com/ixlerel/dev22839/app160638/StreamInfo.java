package com.ixlerel.dev22839.app160638;

/**
 * A SHOUTcast stream's status, as its 7.html page gives it. {@link #empty()} stands for "no
 * status known"; callers compare with it by identity.
 */
final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    /** Non-zero when the stream's source is online. */
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    private final String songTitle;

    /** The arguments are in the order of the 7.html line. */
    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    /** The song now playing; empty, never null, when there is none. */
    String getSongTitle() {
        return songTitle;
    }
}
