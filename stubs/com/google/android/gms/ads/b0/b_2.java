// Stand-in for the Google Mobile Ads SDK: load callback of a full-screen ad (a failed, b loaded).
package com.google.android.gms.ads.b0;

import com.google.android.gms.ads.m;

public abstract class b_2 {

    public void a(m loadAdError) {
    }

    public void b(a ad) {
    }
}
