/*
 * Drives the AppLovin SDK interstitial for the shared interstitial base class. loadAd creates a
 * dialog, makes this object its load and display listener and requests the next interstitial-size
 * ad; the SDK then calls adReceived, which stores the ad, or failedToReceiveAd, which clears state
 * and reports failure. showAd needs both dialog and ad, asks AudioService to pause playback
 * through static fields on InterstitialHelperBase, then renders. adHidden resumes the paused item
 * and reports the close. initSdk and setConsent are static and need only a Context.
 */
package com.ixlerel.dev22839.app160638;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialHelper extends InterstitialHelperBase implements AppLovinAdDisplayListener, AppLovinAdLoadListener {

    private String appKey = null;
    /**
     * Created anew by each loadAd call and cleared on failure, hide, clear and destroy; isLoaded
     * needs both this and loadedAd.
     */
    private AppLovinInterstitialAdDialog dialog;
    /**
     * Set only by adReceived, so isLoaded stays false between a loadAd call and the SDK's
     * callback.
     */
    private AppLovinAd loadedAd;

    public AppLovinInterstitialHelper(final String appKey) {
        this.appKey = appKey;
        new StringBuilder("AppLovinInterstitialHelper - applovin interstitial app key ").append(this.appKey);
    }

    @Override
    public final String getName() {
        return "applovin";
    }

    @Override
    protected final boolean isEnabled() {
        // A missing "applovin" entry counts as enabled; only an explicit false disables the
        // helper.
        Boolean applovinEnabled = AdSettings.getInstance().enabledNetworks.get("applovin");
        return applovinEnabled == null ? true : applovinEnabled.booleanValue();
    }

    @Override
    protected final int getAdNetwork() {
        return AdNetwork.APPLOVIN;
    }

    /**
     * A null context is ignored rather than passed to the SDK.
     */
    static void initSdk(final Context context) {
        if (context != null) {
            AppLovinSdk.initializeSdk(context);
        }
    }

    /**
     * Remembers the last applied consent under "applovin_consent" in default preferences, so a
     * repeated value skips the SDK. Example: nothing stored and consent false gives shouldApply
     * true and stores false; a second false call gives objectIsDiff false and applies nothing.
     */
    static void setConsent(final Context context, final boolean consent) {
        if (context != null) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final boolean isConsentSet = pref.contains("applovin_consent");
            // The default true never decides anything, because objectIsDiff also requires
            // isConsentSet.
            final boolean hasUserConsent = pref.getBoolean("applovin_consent", true);
            final boolean objectIsDiff = isConsentSet && (hasUserConsent != consent);
            // Only apply when no consent is stored yet or the stored value differs
            final boolean shouldApply = !isConsentSet || objectIsDiff;
            if (shouldApply) {
                AppLovinPrivacySettings.setHasUserConsent(consent, context);
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("applovin_consent", consent)
                        .apply();
            }
        }
    }

    @Override
    protected final boolean isLoaded() {
        return dialog != null && loadedAd != null;
    }

    /**
     * Returns true once a dialog exists, which means the request was sent, not that an ad arrived;
     * the outcome comes later through adReceived or failedToReceiveAd.
     */
    @Override
    protected final boolean loadAd(final Activity activity) {
        boolean retval = false;
        if (activity != null) {
            if (isEnabled()) {
                final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                dialog = AppLovinInterstitialAd.create(sdk, activity);
                if (dialog != null) {
                    dialog.setAdLoadListener(this);
                    dialog.setAdDisplayListener(this);
                    // The fetched ad comes back to adReceived; the dialog only renders it later in
                    // showAd.
                    sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
                }
                if (dialog != null) {
                    retval = true;
                }
            }
        }
        return retval;
    }

    /**
     * Returns true only when enabled and both the dialog and a received ad exist; otherwise it
     * logs which is missing and returns false.
     */
    @Override
    protected final boolean showAd(final Activity activity) {
        if (isEnabled()) {
            if (dialog != null) {
                if (loadedAd != null) {
                    // Ask the audio service to pause playback while the interstitial is shown
                    InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(activity);
                    InterstitialHelperBase.showingContext = activity;
                    InterstitialHelperBase.registerPauseReceiver();
                    InterstitialHelperBase.audioPauseRequested = true;
                    // startService returns null when the service cannot be found, so a null result
                    // means no pause will happen.
                    InterstitialHelperBase.audioServiceExists = activity.startService(new Intent(
                            "com.ixlerel.dev22839.app160638.audio.action.PAUSE_IF_PLAYING",
                            null, activity, AudioService.class)) != null;
                    new StringBuilder("Audio service exists: ").append(InterstitialHelperBase.audioServiceExists);
                    // Undoes the pause setup so adHidden later finds no showingContext and skips
                    // the resume step.
                    if (!InterstitialHelperBase.audioServiceExists) {
                        Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                        InterstitialHelperBase.showingContext = null;
                        InterstitialHelperBase.audioPauseRequested = false;
                        InterstitialHelperBase.unregisterPauseReceiver();
                    }
                    // The ad is still shown even when no audio service was found.
                    dialog.showAndRender(loadedAd);
                    return true;
                } else {
                    Log.w("AppLovinInterstitialHelper ", "AppLovin interstitial not shown - loadedAd is null.");
                }
            } else {
                Log.w("AppLovinInterstitialHelper ", "AppLovin interstitial not shown - mInterstitial is null.");
            }
        }
        return false;
    }

    @Override
    protected final void destroy() {
        dialog = null;
        loadedAd = null;
    }

    /**
     * Same reset as destroy; a new loadAd is needed before showing again.
     */
    @Override
    protected final void clear() {
        dialog = null;
        loadedAd = null;
    }

    /**
     * Storing the ad here is what makes isLoaded true.
     */
    @Override
    public final void adReceived(AppLovinAd ad) {
        loadedAd = ad;
        validateKey();
    }
    @Override
    public final void failedToReceiveAd(int errorCode) {
        // Drops the dialog as well as the ad, so showAd cannot run until a fresh loadAd, then
        // reports the failure to the base class.
        validateKey();
        dialog = null;
        loadedAd = null;

        onAdFailed();
    }
    @Override
    public final void adDisplayed(AppLovinAd ad) {
    }
    /**
     * Runs when the shown interstitial closes; clearing dialog and ad means each shown ad needs
     * its own loadAd.
     */
    @Override
    public final void adHidden(AppLovinAd ad) {
        dialog = null;
        loadedAd = null;

        // Resume audio that was paused for the interstitial
        final Context context = InterstitialHelperBase.showingContext;
        if (context != null && InterstitialHelperBase.audioServiceExists) {
            InterstitialHelperBase.unregisterPauseReceiver();
            // With a stored pausedAudioItem, that item is sent back to AudioService with
            // PLAY_IF_PAUSED and then cleared; without one, only the pause request flag is reset.
            if (InterstitialHelperBase.pausedAudioItem != null) {
                final Intent intent = new Intent("com.ixlerel.dev22839.app160638.audio.action.PLAY_IF_PAUSED", null, context,
                        AudioService.class);
                intent.putExtra("com.ixlerel.dev22839.app160638.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPauseRequested = false;
            }
        }

        // Reset even when audio was not handled, so a later show starts with no stale context.
        InterstitialHelperBase.showingContext = null;

        // The base class hears of the close only after audio state is restored.
        onAdClosed();
    }

    private void validateKey() {
        "".equals(appKey);
    }

}
