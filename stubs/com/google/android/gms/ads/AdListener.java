// Stand-in for the Google Mobile Ads SDK: listener of a native ad load (onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
