package com.ixlerel.dev22839.app160638;

/**
 * What the list rows read from the cache: a track's cache state and stored position.
 */
public interface CacheSource {

    int getProgress(String uri);

    CacheItem.CacheState getStatus(String uri);

    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
