package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' one door to ads. The first call registers the helpers: AppLovin first, then the
 * disabled AppBrain and no-op interstitials, and the no-op view helpers for banners.
 */
public final class AdManager {
    private static final List<InterstitialHelperBase> interstitials = new ArrayList<InterstitialHelperBase>();
    private static final List<AdViewHelperBase> banners = new ArrayList<AdViewHelperBase>();

    private AdManager() {
    }

    private static void init(Activity activity) {
        if (!interstitials.isEmpty())
            return;
        AppLovinInterstitialHelper.initSdk(activity.getApplicationContext());
        interstitials.add(new AppLovinInterstitialHelper(""));
        interstitials.add(new AppBrainInterstitialHelper());
        interstitials.add(new NoOpInterstitialHelper());
        interstitials.add(new NoOpInterstitialHelperB());
        interstitials.add(new NoOpInterstitialHelperC());
        banners.add(new NoOpBannerHelper());
        banners.add(new NoOpAdHelper());
        banners.add(new NoOpListHelper());
        banners.add(new NoOpNativeHelper());
    }

    /**
     * Fills the container with the first enabled helper's banner, and loads the interstitials
     * for this screen (the one the screen shows must belong to it).
     */
    public static void loadBanner(Activity activity, LinearLayout container) {
        init(activity);
        if (container != null) {
            for (AdViewHelperBase helper : banners) {
                if (helper.isEnabled() && helper.loadAd(activity, container))
                    break;
            }
        }
        for (InterstitialHelperBase helper : interstitials) {
            if (helper.isEnabled())
                helper.loadAd(activity);
        }
    }

    /**
     * Nothing to reset: the screen reloads its ads in onDelayedAdLoad on every start.
     */
    public static void onActivityRestart() {
    }

    /**
     * The interstitial comes first, and the launch runs as its follow-up action; without a loaded
     * interstitial it runs at once.
     */
    public static void showInterstitial(Activity activity, ActivityLaunchAction then) {
        init(activity);
        for (InterstitialHelperBase helper : interstitials) {
            if (helper.isEnabled() && helper.isLoaded()) {
                helper.afterAd = then;
                if (helper.showAd(activity))
                    return;
                helper.afterAd = null;
                break;
            }
        }
        then.run();
    }
}
