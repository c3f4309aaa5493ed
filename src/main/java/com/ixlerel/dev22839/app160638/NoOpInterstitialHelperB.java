/*
 * Interstitial helper with no ad network that is never enabled or loaded. Its loadAd and showAd
 * always return false without using the activity, and destroy has nothing to release.
 */
package com.ixlerel.dev22839.app160638;

import android.app.Activity;

public final class NoOpInterstitialHelperB extends InterstitialHelperBase {

    @Override
    protected final int getAdNetwork() {
        return AdNetwork.NONE;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final void destroy() {

    }

}
