// Stand-in for the Google Mobile Ads SDK: MediaContent, a native ad's media, given to MediaView.
package com.google.android.gms.ads;

public interface MediaContent {
}
