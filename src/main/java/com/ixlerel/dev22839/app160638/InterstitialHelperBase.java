package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * An ad network's interstitial. While one is shown the audio is paused: the audio service answers
 * PAUSE_IF_PLAYING with the PAUSED broadcast, whose item is kept in pausedAudioItem so the helper
 * can resume it when the ad is hidden.
 */
public abstract class InterstitialHelperBase {

    static LocalBroadcastManager broadcastManager;
    static Context showingContext;
    static boolean audioPauseRequested;
    static boolean audioServiceExists;
    static AudioItem pausedAudioItem;

    private static final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausedAudioItem = intent.getParcelableExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_ITEM");
        }
    };

    /** What AdManager runs once the shown ad closes or fails. */
    Runnable afterAd;

    protected abstract int getAdNetwork();

    protected abstract boolean isEnabled();

    protected abstract boolean isLoaded();

    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean showAd(Activity activity);

    protected abstract void destroy();

    public String getName() {
        return "";
    }

    protected void clear() {
    }

    protected void onAdFailed() {
        runAfterAd();
    }

    protected void onAdClosed() {
        runAfterAd();
    }

    private void runAfterAd() {
        final Runnable action = afterAd;
        afterAd = null;
        if (action != null)
            action.run();
    }

    static void registerPauseReceiver() {
        final IntentFilter filter = new IntentFilter("com.ixlerel.dev22839.app160638.broadcast.PAUSED");
        // The audio service's broadcasts carry the default category, as all the app's do.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(pauseReceiver, filter);
    }

    static void unregisterPauseReceiver() {
        broadcastManager.unregisterReceiver(pauseReceiver);
    }
}
