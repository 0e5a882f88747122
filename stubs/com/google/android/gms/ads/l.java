// Stand-in for the Google Mobile Ads SDK: callbacks of a full-screen ad (b dismissed, c failed to
// show, e shown).
package com.google.android.gms.ads;

public abstract class l {

    public void b() {
    }

    public void c(a adError) {
    }

    public void e() {
    }
}
