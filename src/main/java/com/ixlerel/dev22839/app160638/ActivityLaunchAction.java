package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity; AdManager runs it after the interstitial, or at once when none is shown.
 */
public class ActivityLaunchAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public ActivityLaunchAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
