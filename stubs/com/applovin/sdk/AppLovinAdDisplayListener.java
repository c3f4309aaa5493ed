// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
