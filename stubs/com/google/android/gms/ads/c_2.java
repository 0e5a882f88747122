// Stand-in for the Google Mobile Ads SDK: listener of a native ad load (j = failed to load).
package com.google.android.gms.ads;

public abstract class c_2 {

    public void j(m loadAdError) {
    }
}
