/*
 * Native ad helper that reports no ad network and is never enabled. loadAd and showAd return false
 * without using the activity, container or subtype.
 */
package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpNativeHelper extends AdViewHelperBase {

    @Override
    protected final int getAdNetwork() {
        return AdNetwork.NONE;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean loadAd(Activity activity, View adContainer) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup adContainer, int subtype) {
        return false;
    }

}
