// Stand-in for the AppLovin SDK (an ad service this project cannot reach): serves a blank placeholder ad.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

/** Shows the ad as a blank dialog; dismissing it hides the ad. */
public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final Dialog dialog = new Dialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (displayListener != null)
                    displayListener.adHidden(ad);
            }
        });
        dialog.show();
        if (displayListener != null)
            displayListener.adDisplayed(ad);
    }
}
