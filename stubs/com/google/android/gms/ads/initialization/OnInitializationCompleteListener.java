// Stand-in for the Google Mobile Ads SDK: told when MobileAds.initialize is done (the status is
// always null here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(Object status);
}
