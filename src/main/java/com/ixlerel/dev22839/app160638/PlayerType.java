package com.ixlerel.dev22839.app160638;

/**
 * How an episode that is not in the audio cache plays: streamed from its uri at once, or
 * downloaded into the cache first and played when the download is done.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
