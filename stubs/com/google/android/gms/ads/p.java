// Stand-in for the Google Mobile Ads SDK: start-up entry point. There is no ad server here; the
// listener is told on the main looper that start-up is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class p {

    public interface InitListener {
        void a(Object status);
    }

    public static void a(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(null));
    }
}
