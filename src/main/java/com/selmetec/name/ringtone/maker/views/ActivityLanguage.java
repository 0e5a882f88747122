/*
 * Lets the user pick a ringtone language and hands it on in one of two ways. onCreate reads the
 * prefix, name and postfix extras, fills the list through LanguageAdapter and wires the next
 * button. The chosen language arrives through setLanguage and stays in a field until the click.
 * With a "command" extra of "PICK", the click returns the language as a result. Otherwise it waits
 * for an interstitial and then starts ActivityPreview with all four strings.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.adapters.LanguageAdapter;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/** Screen for picking the language of the ringtone. */
public final class ActivityLanguage extends BaseActivity {

  /**
   * If nothing is picked, next sends "English". Without extras, prefix, name, postfix and command
   * stay empty strings, so a missing command never equals "PICK".
   */
  private String prefix = "", name = "", postfix = "", language = "English", command = "";

  /** Looks a view up once and keeps it by id. */
  public View findCachedViewById(int id) {
    // The map is made on the first lookup and keyed by the boxed view id. A null from findViewById
    // is stored too, but get then returns null again, so a missing id is looked up anew on every
    // call.
    if (viewCache == null) viewCache = new HashMap<>();
    View cached = (View) viewCache.get(id);
    if (cached == null) {
      cached = findViewById(id);
      viewCache.put(id, cached);
    }
    return cached;
  }

  private HashMap viewCache;

  /** Stores the language chosen in the list. */
  public void setLanguage(String language) {
    // A null language fails here with an exception, so the field always holds a real string for
    // the extras built from it.
    Intrinsics.checkNotNullParameter(language, "language");
    this.language = language;
  }

  /** Shows the back interstitial, then closes the screen. */
  private void showAdThenFinish() {
    AdsManager.AdLoader adLoader = AdsManager.adLoader;
    // With no ad loader nothing happens at all: the screen stays open and Back or Up appears to do
    // nothing.
    if (adLoader != null) {
      adLoader.showInterstitialOnBack(
          this,
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              // The screen closes only once the ad loader reports completion.
              ActivityLanguage.this.finish();
            }
          });
    }
  }

  /**
   * Shows the ad, reads the extras and sets up the list and the next button.
   *
   * @param savedInstanceState bundle from savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language);
    AdsManager.adLoader.showNativeAd(this);

    Intent intent = getIntent();

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    Intrinsics.checkNotNull(actionBar);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);

    // Only "prefix" is tested. Once it is present, "name" and "postfix" must be present too,
    // because each checkNotNull throws on a missing extra and stops onCreate.
    if (intent.hasExtra("prefix")) {
      String stringExtra = getIntent().getStringExtra("prefix");
      Intrinsics.checkNotNull(stringExtra);
      prefix = stringExtra;
      String stringExtra2 = getIntent().getStringExtra("name");
      Intrinsics.checkNotNull(stringExtra2);
      name = stringExtra2;
      String stringExtra3 = getIntent().getStringExtra("postfix");
      Intrinsics.checkNotNull(stringExtra3);
      postfix = stringExtra3;
    }

    // A "command" extra relabels the next button and is kept for the click. Any value other than
    // "PICK" still leads to the preview path.
    if (intent.hasExtra("command")) {
      Button button = (Button) findCachedViewById(ViewIds.btn_next);
      Intrinsics.checkNotNullExpressionValue(button, "btn_next");
      button.setText("Select Image");
      String stringExtra5 = intent.getStringExtra("command");
      Intrinsics.checkNotNull(stringExtra5);
      command = stringExtra5;
    }

    RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_language);

    LanguageAdapter languageAdapter = new LanguageAdapter(this);
    recyclerView.setAdapter(languageAdapter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    Button nextButton = (Button) findCachedViewById(ViewIds.btn_next);
    nextButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // With command "PICK" this screen works as a picker. It returns the language to the
            // caller with RESULT_OK and shows no ad.
            if (Intrinsics.areEqual(ActivityLanguage.getCommand(ActivityLanguage.this), "PICK")) {
              Intent intent = new Intent();
              intent.putExtra("language", ActivityLanguage.getLanguage(ActivityLanguage.this));
              ActivityLanguage.this.setResult(RESULT_OK, intent);
              ActivityLanguage.this.finish();
              return;
            }
            AdsManager.AdLoader adLoader = AdsManager.adLoader;
            if (adLoader != null) {
              adLoader.showInterstitial(
                  ActivityLanguage.this,
                  new AdsManager.AdCompletionListener() {
                    @Override
                    public final void onComplete() {
                      // The fields are read when the ad completes, so the preview gets whatever
                      // language is stored at that moment.
                      Intent i = new Intent(ActivityLanguage.this, ActivityPreview.class);
                      i.putExtra("prefix", ActivityLanguage.getPrefix(ActivityLanguage.this));
                      i.putExtra("name", ActivityLanguage.getName(ActivityLanguage.this));
                      i.putExtra("postfix", ActivityLanguage.getPostfix(ActivityLanguage.this));
                      i.putExtra("language", ActivityLanguage.getLanguage(ActivityLanguage.this));
                      ActivityLanguage.this.startActivity(i);
                      // Finishing takes this screen off the back stack, so Back from the preview
                      // does not return here.
                      ActivityLanguage.this.finish();
                    }
                  });
            }
          }
        });
  }

  /** Back shows the interstitial before closing. */
  @Override
  public void onBackPressed() {
    showAdThenFinish();
  }

  /**
   * Treats the Up button like Back.
   *
   * @param item menu item
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    // android.R.id.home is the Up arrow enabled in onCreate. Returning true marks the item as
    // handled, so the default Up handling does not also run.
    if (item.getItemId() == android.R.id.home) {
      showAdThenFinish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * These static accessors let the anonymous listeners in onCreate read the private fields at the
   * moment they run.
   */
  public static final String getLanguage(ActivityLanguage $this) {
    return $this.language;
  }

  public static final String getCommand(ActivityLanguage $this) {
    return $this.command;
  }

  public static final String getName(ActivityLanguage $this) {
    return $this.name;
  }

  public static final String getPostfix(ActivityLanguage $this) {
    return $this.postfix;
  }

  public static final String getPrefix(ActivityLanguage $this) {
    return $this.prefix;
  }
}
