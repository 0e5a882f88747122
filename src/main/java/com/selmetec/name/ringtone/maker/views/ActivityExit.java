/*
 * Exit confirmation screen. The no button only closes it, and the yes button calls finishAffinity
 * to close this activity and those below it in its task. Whichever way it closes, onDestroy sets
 * AdsManager's interstitialAttempts to -2 and interstitialShownCount to 0.
 */
package com.selmetec.name.ringtone.maker.views;

import android.os.Bundle;
import android.view.View;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

public class ActivityExit extends BaseActivity {

     private void onNoClicked(View v) {
        finish();
    }

    private void onYesClicked(View v) {
        finishAffinity();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);

        (findViewById(R.id.iv_no)).setOnClickListener(v -> {
           onNoClicked(v);
        });

        (findViewById(R.id.iv_yes)).setOnClickListener(v -> {
            onYesClicked(v);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after either button, since both of them finish this activity.
        AdsManager.interstitialAttempts = -2;
        AdsManager.interstitialShownCount = 0;
    }
}
