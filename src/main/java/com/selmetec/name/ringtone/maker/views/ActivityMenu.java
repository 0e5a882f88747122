/*
 * Serves as the home screen and routes taps to the feature screens. onCreate shows a native ad and
 * makes this activity the click listener for eight views, so onClick decides everything by
 * comparing the tapped view with cached lookups. Each of the five feature entries picks a target
 * screen, and all five share one showStartAd call that opens that screen on completion. Share,
 * rate and privacy act directly, with no ad. Back shows an interstitial and then opens
 * ActivityExit instead of closing the menu.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;
import com.selmetec.name.ringtone.maker.helpers.ItemHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ActivityMenu extends BaseActivity implements View.OnClickListener {

  /**
   * Works as a lazy id-to-view cache, so the repeated comparisons in onClick hit the map after the
   * first lookup of each id.
   */
  public View findCachedViewById(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View cached = (View) viewCache.get(id);
    if (cached == null) {
      cached = findViewById(id);
      viewCache.put(id, cached);
    }
    return cached;
  }

  private HashMap viewCache;

  /**
   * super is not called, so Back never closes the menu by itself. Without an ad loader, Back does
   * nothing.
   */
  @Override
  public void onBackPressed() {
    AdsManager.AdLoader adLoader = AdsManager.adLoader;
    if (adLoader != null) {
      adLoader.showInterstitialOnBack(
          this,
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityExit.class));
            }
          });
    }
  }

  @Override
  public void onClick(View view) {
    AdsManager.AdLoader adLoader;
    AdsManager.AdCompletionListener completionListener;
    // Views are matched with equals, which for plain views is identity, so only the exact cached
    // instance matches.
    if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.layout_name_ringtone))) {
      adLoader = AdsManager.adLoader;
      // Each feature branch returns early when there is no ad loader, so the tap does nothing
      // rather than opening the screen without the ad.
      if (adLoader == null) {
        return;
      }
      completionListener =
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityPrefix.class));
            }
          };
    } else if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.layout_quotes_ringtone))) {
      adLoader = AdsManager.adLoader;
      if (adLoader == null) {
        return;
      }
      completionListener =
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityCreateFromQuotes.class));
            }
          };
    } else if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.layout_edit_ringtone))) {
      adLoader = AdsManager.adLoader;
      if (adLoader == null) {
        return;
      }
      completionListener =
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityEditRingtone.class));
            }
          };
    } else if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.layout_record_ringtone))) {
      adLoader = AdsManager.adLoader;
      if (adLoader == null) {
        return;
      }
      completionListener =
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityRecordRingtone.class));
            }
          };
    } else {
      // This check is inverted: the created-ringtones view falls through to the shared ad path
      // below, and every other view is handled inside this block.
      if (!Intrinsics.areEqual(view, findCachedViewById(ViewIds.layout_created_ringtones))) {
        if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.img_share))) {
          shareApp();
          return;
        }
        if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.img_rate))) {
          openRatingPrompt();
          return;
        }
        if (Intrinsics.areEqual(view, findCachedViewById(ViewIds.img_privacy_policy))) {
          openWebsite();
          return;
        }
        // A view that matches none of the registered ones is ignored.
        return;
      }
      adLoader = AdsManager.adLoader;
      if (adLoader == null) {
        return;
      }
      completionListener =
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityMenu.this.startActivity(
                  new Intent(ActivityMenu.this, ActivityCreatedRingtones.class));
            }
          };
    }
    // This line is reached only from the five feature branches, each of which has set
    // completionListener to start its own screen after the start ad.
    adLoader.showStartAd(this, completionListener);
  }

  /**
   * Opens the privacy policy address held in AdsManager, in whatever app handles VIEW for that
   * URI.
   */
  private void openWebsite() {
    try {
      // The URL is parsed as given. If no app handles VIEW, a long toast is shown in place of the
      // crash that ActivityNotFoundException would cause.
      Intent intent =
          new Intent("android.intent.action.VIEW", Uri.parse(AdsManager.privacyPolicyUrl));
      startActivity(intent);
    } catch (ActivityNotFoundException unused) {
      Toast.makeText(
              this,
              "No application can handle this request. Please install a web browser or check your URL.",
              Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu);
    AdsManager.adLoader.showNativeView(this);

    // All eight views share this listener, so a new entry must be registered here and also given a
    // branch in onClick.
    findCachedViewById(ViewIds.layout_name_ringtone).setOnClickListener(this);
    findCachedViewById(ViewIds.layout_quotes_ringtone).setOnClickListener(this);
    findCachedViewById(ViewIds.layout_record_ringtone).setOnClickListener(this);
    findCachedViewById(ViewIds.layout_edit_ringtone).setOnClickListener(this);
    findCachedViewById(ViewIds.layout_created_ringtones).setOnClickListener(this);
    findCachedViewById(ViewIds.img_rate).setOnClickListener(this);
    findCachedViewById(ViewIds.img_share).setOnClickListener(this);
    findCachedViewById(ViewIds.img_privacy_policy).setOnClickListener(this);
  }

  private void openRatingPrompt() {
    // Sets the shared ItemHolder flag to true before the rating screen is started.
    ItemHolder.Companion.setReturnResult(true);
    startActivity(new Intent(this, ActivityAskRating.class));
  }

  private void shareApp() {
    // The message ends with the store page for getPackageName(), so the link follows the package
    // the app is installed under.
    String message =
        "Create Ringtone with your name, Cut Ringtone with Ringtone Editor, Click here to download \n"
            + "https://play.google.com/store/apps/details?id="
            + getPackageName();
    Intent intent = new Intent();
    intent.setAction("android.intent.action.SEND");
    intent.putExtra("android.intent.extra.TEXT", message);
    intent.setType("text/plain");
    // The SEND intent goes straight to startActivity with a plain-text type, so the system
    // resolves it among apps that accept shared text.
    startActivity(intent);
  }
}
