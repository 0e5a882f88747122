// Stand-in for the Google Mobile Ads SDK: AdError, the error given when a full-screen ad fails to
// show.
package com.google.android.gms.ads;

public class AdError {
}
