package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network's banner, list or native ad view, loaded into a container of the screen.
 */
public abstract class AdViewHelperBase {

    protected abstract int getAdNetwork();

    protected abstract boolean isEnabled();

    protected abstract boolean loadAd(Activity activity, View adContainer);

    public abstract boolean showAd(Activity activity, ViewGroup adContainer, int subtype);
}
