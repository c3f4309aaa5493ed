// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /** The stand-in keeps no user data, so consent changes nothing. */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
