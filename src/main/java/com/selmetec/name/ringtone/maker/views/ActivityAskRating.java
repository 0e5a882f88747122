/*
 * Shows a screen asking the user to rate the app, with the action bar hidden. The rate button
 * opens this app's store listing through a market: link and falls back to the web listing when no
 * installed app handles that scheme. The cancel icon, the close text and the back key all just
 * finish the activity. Views are looked up through a lazy cache keyed by view id.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;

import java.util.HashMap;
import java.util.Objects;

public final class ActivityAskRating extends BaseActivity implements View.OnClickListener {
    /**
     * Created on first lookup; maps each view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            // A missing id stores null, so the next call for that id searches the layout again.
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_rating);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        findCachedViewById(ViewIds.iv_cancel).setOnClickListener(this);
        findCachedViewById(ViewIds.btn_rate_now).setOnClickListener(this);
        findCachedViewById(ViewIds.tv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view against the same cached instances that were given this
        // listener in onCreate.
        if (Objects.equals(v, findCachedViewById(ViewIds.iv_cancel))) {
            closeActivity();
        } else if (Objects.equals(v, findCachedViewById(ViewIds.btn_rate_now))) {
            try {
                // The package name fills the id, so the link targets this app's own listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market: scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (Objects.equals(v, findCachedViewById(ViewIds.tv_close))) {
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }
}
