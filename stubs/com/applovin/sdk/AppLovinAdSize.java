// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
