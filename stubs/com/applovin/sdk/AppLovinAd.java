// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.sdk;

/** A loaded ad. */
public interface AppLovinAd {
}
