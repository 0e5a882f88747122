// Stand-in for the Google Mobile Ads SDK: full-screen ad (splash, start and interstitial). There
// is no ad server here: every load reports failure to the callback on the main looper.
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

public abstract class a {

    public static void a(Context context, String adUnit, f_2 request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new m()));
    }

    public abstract void b(l contentCallback);

    public abstract void d(Activity activity);
}
