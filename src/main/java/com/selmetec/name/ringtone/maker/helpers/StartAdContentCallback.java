/*
 * Handles the start interstitial's full-screen events, reaching the owning AdLoader, the force
 * flag and the context through the StartAdLoadCallback that created it. Every event clears the
 * loader's startAd, and dismissal or a show failure resumes the caller through the listener stored
 * by showStartAd.
 */
package com.selmetec.name.ringtone.maker.helpers;

import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.firebase.database.annotations.NotNull;

class StartAdContentCallback extends FullScreenContentCallback {
    final StartAdLoadCallback loadCallback;

    StartAdContentCallback(StartAdLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (loadCallback.loader.completionListener != null) loadCallback.loader.completionListener.onComplete();
        // With force, the next start ad begins loading right away.
        if (loadCallback.force) loadCallback.loader.loadStartAd(loadCallback.context, loadCallback.force);
        // This flag makes later unforced loadStartAd calls skip until a new AdLoader resets it.
        AdsManager.AdLoader.startAdDismissed = true;
        loadCallback.loader.startAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
        // An ad that cannot show is dropped, and the caller goes on as after a dismissal.
        loadCallback.loader.startAd = null;
        if (loadCallback.loader.completionListener != null) loadCallback.loader.completionListener.onComplete();
        Bundle bundle = new Bundle();
        bundle.putString("StartInterstitialAd", "onAdFailedToShowFullScreenContent");
        AdsManager.analytics.logEvent("onAdLoadFailed", bundle);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadCallback.loader.startAd = null;
    }
}
