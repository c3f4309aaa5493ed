package com.ixlerel.dev22839.app160638;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder so that the playlist model compiles: only the playback-state enum that
 * Playlist.playbackState uses. The real AudioService (branch audio) replaces this file.
 */
public class AudioService extends Service {
    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
