// Stand-in for the Google Mobile Ads SDK: LoadAdError, the error given when an ad fails to load
// (every load fails in this stand-in).
package com.google.android.gms.ads;

public class LoadAdError {
}
