package com.selmetec.name.ringtone.maker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen restored after the process died opens without the splash, which sets these up.
        if (AdsManager.adLoader == null) {
            AdsManager.analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            AdsManager.adLoader = new AdsManager.AdLoader(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
    }
}
