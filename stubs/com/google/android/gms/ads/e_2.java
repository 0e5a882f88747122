// Stand-in for the Google Mobile Ads SDK: native ad loader, made with its builder e_2.a. There is
// no ad server here: every load reports failure to the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e_2 {
    private final c_2 listener;

    e_2(c_2 listener) {
        this.listener = listener;
    }

    public void b(f_2 request, int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.j(new m()));
    }

    public static class a {
        private c_2 listener;

        public a(Context context, String adUnit) {
        }

        public a c(com.google.android.gms.ads.nativead.b_2.OnLoadedListener onLoaded) {
            return this;
        }

        public a e(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public a g(com.google.android.gms.ads.nativead.c_2 options) {
            return this;
        }

        public e_2 a() {
            return new e_2(listener);
        }
    }
}
