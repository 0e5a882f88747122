/*
 * Receives the load result of one AdLoader.loadStartAd call. Success caches the ad on the loader
 * and attaches a StartAdContentCallback; failure clears the cached ad and logs an analytics event.
 */
package com.selmetec.name.ringtone.maker.helpers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

class StartAdLoadCallback extends InterstitialAdLoadCallback {
    final AdsManager.AdLoader loader;
    /**
     * Kept so StartAdContentCallback can request the next start ad after a dismissal, using the
     * same context.
     */
    final boolean force;
    final Context context;

    StartAdLoadCallback(final AdsManager.AdLoader adLoader, final boolean yesForceReload, final Context context) {
        super();
        this.loader = adLoader;
        this.force = yesForceReload;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        loader.startAd = null;
        Bundle bundle = new Bundle();
        bundle.putString("StartInterstitialAd", "onAdFailedToLoad");
        AdsManager.analytics.logEvent("onAdLoadFailed", bundle);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        loader.startAd = interstitialAd;
        loader.startAd.setFullScreenContentCallback(new StartAdContentCallback(this));
    }

}
