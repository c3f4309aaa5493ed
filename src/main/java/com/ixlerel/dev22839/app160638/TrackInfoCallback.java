package com.ixlerel.dev22839.app160638;

/**
 * Receives the tags AssetLoadTask or RemoteInfoTask read, on the main thread; null when they
 * could not be read.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo info);
}
