// Stand-in for the Google Mobile Ads SDK: a loaded native ad and its assets (never made here,
// since every load fails).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class b_2 {

    public interface OnLoadedListener {
        void a(b_2 ad);
    }

    public interface Image {
        Drawable a();
    }

    public interface MediaContent {
    }

    public abstract void a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract String e();

    public abstract Image f();

    public abstract MediaContent g();

    public abstract String h();

    public abstract Double i();

    public abstract String j();
}
