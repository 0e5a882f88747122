// Stand-in for the Google Mobile Ads SDK: the error given when a full-screen ad fails to show.
package com.google.android.gms.ads;

public class a {
}
