// Stand-in for the Google Mobile Ads SDK: an ad request, made with its builder f_2.a.
package com.google.android.gms.ads;

public class f_2 {

    public static class a {
        public f_2 c() {
            return new f_2();
        }
    }
}
