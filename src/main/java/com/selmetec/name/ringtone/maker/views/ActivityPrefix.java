/*
 * Collects a greeting and a name and passes them on to ActivityPostfix as the extras "prefix" and
 * "name". A name is required but the greeting may be empty; the next screen opens from the
 * callback of the interstitial helper, and back and up both leave through its back variant with
 * finish as the callback.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

/** Screen for entering the greeting and the name that the ringtone starts with. */
public final class ActivityPrefix extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefix);
        // BaseActivity.onCreate, run just above, creates adLoader when it is missing.
        AdsManager.adLoader.showNativeAd(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Both fields are read when Next is tapped, so the latest text is sent.
            String prefix = ((EditText) findViewById(R.id.txt_prefix)).getText().toString();
            String name = ((EditText) findViewById(R.id.txt_name)).getText().toString();
            if (name.isEmpty()) {
                Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
                return;
            }
            AdsManager.adLoader.showInterstitial(this, () -> {
                Intent intent = new Intent(this, ActivityPostfix.class);
                intent.putExtra("prefix", prefix);
                intent.putExtra("name", name);
                startActivity(intent);
            });
        });
    }

    @Override
    public void onBackPressed() {
        AdsManager.adLoader.showInterstitialOnBack(this, this::finish);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same path as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
