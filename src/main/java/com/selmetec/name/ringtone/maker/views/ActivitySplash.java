/*
 * Acts as the launcher screen with two routes: a launch whose extras carry "google.message_id" and
 * "url" opens that URL in a viewer app and closes at once. Any other launch shows a full-screen
 * splash and waits for AdsManager.init to call back before moving on to ActivityMenu.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

public final class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are required; a push message id without a url goes through the normal splash
        // route.
        if (getIntent().hasExtra("google.message_id")
                && getIntent().hasExtra("url")) {
            // launch browser with URL
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getIntent().getStringExtra("url")));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No app opens this link, so the splash just closes.
            }
            // Runs whether or not a viewer app was found, so this route never shows the splash
            // layout.
            finish();
        } else {
            // Window features must be requested before setContentView, which is why these two
            // calls come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);

            // The menu is opened only when AdsManager calls onNavigate; until then the splash
            // layout stays on screen.
            AdsManager.init(this, new AdsManager.NavigationCallback() {
                @Override
                public void onNavigate() {
                    startActivity(new Intent(ActivitySplash.this, ActivityMenu.class));
                    // Finishing removes the splash from the back stack, so Back from ActivityMenu
                    // does not return here.
                    finish();
                }
            });
        }
    }
}
