package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is no longer current (SET_DOWNLOADED): the
 * file's map, registered or read from disk, marks KEY downloaded to PATH and is saved. Replies
 * SAVED with the request's extras, or ERROR.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it goes to the foreground at once.
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.notification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_CACHE_FILENAME");
        final String key = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.KEY");
        final String path = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.PATH");
        final File stored = getFileStreamPath(file);
        String result = "SAVED";
        try {
            AudioCacheMap cache = AudioCacheService.getCache(file);
            if (cache == null) {
                cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                if (stored.exists()) {
                    cache.load(stored);
                }
            }
            cache.setFilePath(key, new File(path).getName());
            cache.setFlag(key, true);
            cache.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            cache.save(stored);
        } catch (IOException | JSONException e) {
            result = "ERROR";
        }
        final Intent reply = new Intent("com.ixlerel.dev22839.app160638.AudioCacheUpdater.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
