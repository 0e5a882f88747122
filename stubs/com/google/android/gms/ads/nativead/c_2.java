// Stand-in for the Google Mobile Ads SDK: native ad options, made with its builder c_2.a.
package com.google.android.gms.ads.nativead;

public class c_2 {

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
