package com.selmetec.name.ringtone.maker.helpers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.b0.a;
import com.google.android.gms.ads.b0.b_2;
import com.google.android.gms.ads.m;

/**
 * Load callback for the start ad. It keeps the loader, the force flag and the context so the
 * content callback can reload with the same settings.
 */
class StartAdLoadCallback extends b_2 {
    final AdsManager.AdLoader loader;
    final boolean force;
    final Context context;

    StartAdLoadCallback(final AdsManager.AdLoader adLoader, final boolean yesForceReload, final Context context) {
        super();
        this.loader = adLoader;
        this.force = yesForceReload;
        this.context = context;
    }

    @Override
    public void a(@NonNull m loadAdError) {
        // A null startAd makes showStartAd complete at once.
        loader.startAd = null;
        Bundle bundle = new Bundle();
        bundle.putString("StartInterstitialAd", "onAdFailedToLoad");
        AdsManager.analytics.logEvent("onAdLoadFailed", bundle);
    }

    @Override
    public void b(@NonNull a interstitialAd) {
        loader.startAd = interstitialAd;
        loader.startAd.b(new StartAdContentCallback(this));
    }

}
