package com.selmetec.name.ringtone.maker.views;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.adapters.QuotesAdapter;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shows a scrollable list of quotes so users can pick one for a ringtone. */
public final class ActivityQuotesList extends BaseActivity {

  /** Looks a view up once and keeps it by id. */
  public View findCachedViewById(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View cached = (View) viewCache.get(id);
    if (cached == null) {
      cached = findViewById(id);
      viewCache.put(id, cached);
    }
    return cached;
  }

  /** After the interstitial, returns the chosen quote to the caller and closes. */
  public final void returnQuote(String quote) {
    Intrinsics.checkNotNullParameter(quote, "quote");
    AdsManager.AdLoader adLoader = AdsManager.adLoader;
    // BaseActivity makes the ad loader when the screen opens without the splash, so a tap always
    // returns the quote.
    if (adLoader != null) {
      adLoader.showInterstitial(
          this,
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              Intent intent = new Intent();
              intent.putExtra("quote", quote);
              // The caller receives RESULT_OK with the text under the "quote" extra.
              setResult(RESULT_OK, intent);
              finish();
            }
          });
    }
  }

  /**
   * Inflate layout, read assets/quotes.json, and populate the recycler.
   *
   * @param savedInstanceState bundle from savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The whole body is wrapped so that checked IOException and JSONException escape unchecked
    // through sneakyThrow. A missing asset or malformed JSON ends the screen instead of showing an
    // empty list.
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_quotes_list);
      AdsManager.adLoader.showNativeAd(this);

      androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
      Intrinsics.checkNotNull(actionBar);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);

      Application application = getApplication();
      Intrinsics.checkNotNullExpressionValue(application, "application");
      AssetManager assets = application.getAssets();
      // The asset must be a top-level object whose "quotes" key holds an array of entries.
      InputStream open = assets.open("quotes.json");
      Intrinsics.checkNotNullExpressionValue(open, "application.assets.open(file_name)");
      Reader inputStreamReader = new InputStreamReader(open, Charsets.UTF_8);
      // A new InputStreamReader is never a BufferedReader, so it is always wrapped with an
      // 8192-character buffer.
      BufferedReader bufferedReader =
          inputStreamReader instanceof BufferedReader
              ? (BufferedReader) inputStreamReader
              : new BufferedReader(inputStreamReader, 8192);
      String json;
      try {
        json = TextStreamsKt.readText(bufferedReader);
      } catch (Throwable e) {
        // On a read failure the cleanup call runs with the error, and then the same error is
        // rethrown.
        CloseableKt.closeFinally(bufferedReader, e);
        throw e;
      }
      CloseableKt.closeFinally(bufferedReader, null);
      JSONArray jSONArray = new JSONObject(json).getJSONArray("quotes");
      int length = jSONArray.length();
      // Quotes are appended in array order. The list field starts empty for each instance, so one
      // onCreate never duplicates entries.
      for (int i2 = 0; i2 < length; i2++) {
        ArrayList<String> arrayList = this.quotes;
        String string = jSONArray.getString(i2);
        arrayList.add(string);
      }

      RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_quotes);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      // The adapter gets this same list object, not a copy made here.
      recyclerView.setAdapter(new QuotesAdapter(this, this.quotes));
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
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
    if (item.getItemId() == android.R.id.home) {
      showAdThenFinish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Shows the back interstitial, then closes the screen. */
  private void showAdThenFinish() {
    AdsManager.AdLoader adLoader = AdsManager.adLoader;
    if (adLoader != null) {
      adLoader.showInterstitialOnBack(
          this,
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityQuotesList.this.finish();
            }
          });
    }
  }

  /** Rethrows any throwable, checked ones included, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * This holds the quotes loaded in onCreate, in file order.
   */
  private final ArrayList<String> quotes = new ArrayList<>();
  private HashMap viewCache;
}
