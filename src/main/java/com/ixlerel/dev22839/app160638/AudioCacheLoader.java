package com.ixlerel.dev22839.app160638;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the app-private cache file FILENAME into a new map, registers it with AudioCacheService
 * and replies LOADED, FILE_NOT_FOUND or ERROR. Every reply echoes MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String file = intent.getStringExtra("com.ixlerel.dev22839.app160638.extra.FILENAME");
        final File stored = getFileStreamPath(file);
        String result = "FILE_NOT_FOUND";
        if (stored.exists()) {
            try {
                final AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                cache.load(stored);
                // Registered before the reply: the LOADED handlers read it back with getCache.
                AudioCacheService.putCache(file, cache);
                result = "LOADED";
            } catch (IOException | JSONException e) {
                result = "ERROR";
            }
        }
        final Intent reply = new Intent("com.ixlerel.dev22839.app160638.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev22839.app160638.extra.FILENAME", file);
        reply.putExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.ixlerel.dev22839.app160638.extra.MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
