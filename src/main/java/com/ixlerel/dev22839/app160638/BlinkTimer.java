package com.ixlerel.dev22839.app160638;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second from start() until stop(); the screens use it
 * to blink the current time while playback is paused. start() may be called again while running.
 */
final class BlinkTimer {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    BlinkTimer(Runnable tick) {
        this.tick = tick;
    }

    void start() {
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, INTERVAL_MS);
    }

    void stop() {
        handler.removeCallbacks(loop);
    }
}
