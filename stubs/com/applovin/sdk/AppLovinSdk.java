// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    /** Every request is answered at once with a blank placeholder ad. */
    private final AppLovinAdService adService = new AppLovinAdService() {
        @Override
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
            listener.adReceived(new AppLovinAd() {
            });
        }
    };

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
