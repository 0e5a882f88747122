/*
 * Builds a ringtone from a quote. The quote comes back from a quote-list screen or a recording
 * screen through startActivityForResult, is stored in quoteText and shown in tv_add_quote, and can
 * be spoken by a TextToSpeech engine in the chosen language. onClick routes every button, and four
 * of its six routes first run an interstitial through AdsManager.adLoader and open the next screen
 * only in the completion callback. Picking a new language replaces the engine, so onInit runs
 * again and applies the language to both the button label and the engine. Create passes the quote
 * text and language to the preview screen and then finishes this one.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.MyApplication;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;
import com.selmetec.name.ringtone.maker.helpers.AdsManager.AdCompletionListener;
import com.selmetec.name.ringtone.maker.helpers.AdsManager.AdLoader;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityCreateFromQuotes extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
    /**
     * Created in onCreate and replaced after each language pick. onDestroy shuts down whichever
     * instance is current. The activity is its own OnInitListener.
     */
    private TextToSpeech speech;
    /**
     * The text that play speaks. It is empty until a result arrives and is reset to empty by the
     * remove icon. Create reads the text view instead of this field.
     */
    private String quoteText = "";
    /**
     * Display name of the chosen language. It is shown on btn_language, passed to the record and
     * preview screens, and turned into a Locale by MyApplication.Companion.getLocale in onInit.
     */
    private String language = "English";
    /**
     * Lazily created map from view id to the looked-up view, filled by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Static accessor that the anonymous listeners use. It reads the field at call time, so a
     * language picked after the listener was made is still seen.
     */
    public static final String languageOf(ActivityCreateFromQuotes activity) {
        return activity.language;
    }

    /**
     * Runs the back interstitial and finishes only from its completion callback. When
     * AdsManager.adLoader is null, nothing happens and the activity stays open.
     */
    private final void finishWithAd() {
        AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitialOnBack(this, new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    ActivityCreateFromQuotes.this.finish();
                }
            });
        }
    }

    /**
     * Caches findViewById results by id so the repeated lookups in onClick hit the map. A null
     * result is stored too, but a null hit counts as a miss, so that id is looked up again on
     * every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        viewCache.put(id, findViewById);
        return findViewById;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String stringExtra;
        // Codes 1001 (quote list) and 1003 (recorded quote) fall through to the shared display code
        // below. 1002 only changes the language. Canceled results and
        // other codes are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Throws NullPointerException if an OK result came back with no Intent.
            Intrinsics.checkNotNull(intent);
            stringExtra = intent.getStringExtra("quote");
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            Intrinsics.checkNotNull(intent);
            String stringExtra2 = intent.getStringExtra("language");
            // A missing language extra throws here, before language changes or the engine is
            // replaced.
            Intrinsics.checkNotNull(stringExtra2);
            this.language = stringExtra2;
            // A fresh engine makes onInit run again, which relabels the button and applies the new
            // language. The old one is shut down first.
            this.speech.shutdown();
            this.speech = new TextToSpeech(this, this);
            return;
        } else if (requestCode != 1003 || resultCode != RESULT_OK) {
            return;
        } else {
            Intrinsics.checkNotNull(intent);
            stringExtra = intent.getStringExtra("spokenQuote");
        }
        // Both quote paths meet here. A missing extra throws before quoteText is touched.
        Intrinsics.checkNotNull(stringExtra);
        this.quoteText = stringExtra;
        // Shows the quote and the remove icon and hides the add-new container. This is the reverse
        // of what the remove icon's click does.
        TextView textView = (TextView) findCachedView(ViewIds.tv_add_quote);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_add_quote");
        textView.setText(this.quoteText);
        TextView textView2 = (TextView) findCachedView(ViewIds.tv_add_quote);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_add_quote");
        textView2.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findCachedView(ViewIds.iv_remove_quote);
        Intrinsics.checkNotNullExpressionValue(imageView, "iv_remove_quote");
        imageView.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.ll_add_new_container);
        Intrinsics.checkNotNullExpressionValue(linearLayout, "ll_add_new_container");
        linearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back leaves only after the back interstitial completes.
        finishWithAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the engine from the speech service.
        this.speech.shutdown();
    }

    @Override
    public void onClick(View view) {
        AdLoader adLoader;
        AdCompletionListener listener;
        // Each branch compares the clicked view with a cached view. Ad-gated branches set adLoader
        // and listener and fall through to the shared showInterstitial call at the end. The play
        // and remove branches return directly.
        if (Intrinsics.areEqual(view, findCachedView(ViewIds.rl_choose_quote))) {
            adLoader = AdsManager.adLoader;
            if (adLoader == null) {
                return;
            }
            listener = new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreateFromQuotes.this, ActivityQuotesList.class);
                    // The result comes back to onActivityResult under code 1001, with the text in
                    // the quote extra.
                    ActivityCreateFromQuotes.this.startActivityForResult(intent, 1001);
                }
            };
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.rl_record_quote))) {
            adLoader = AdsManager.adLoader;
            if (adLoader == null) {
                return;
            }
            listener = new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreateFromQuotes.this, ActivityRecordQuote.class);
                    // The current language goes to the recorder. Its answer returns under 1003 in
                    // the spokenQuote extra.
                    intent.putExtra("language", ActivityCreateFromQuotes.languageOf(ActivityCreateFromQuotes.this));
                    ActivityCreateFromQuotes.this.startActivityForResult(intent, 1003);
                }
            };
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.btn_language))) {
            adLoader = AdsManager.adLoader;
            if (adLoader == null) {
                return;
            }
            listener = new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreateFromQuotes.this, ActivityLanguage.class);
                    // The PICK command and code 1002 bring back a language extra, which
                    // onActivityResult turns into a new engine.
                    intent.putExtra("command", "PICK");
                    ActivityCreateFromQuotes.this.startActivityForResult(intent, 1002);
                }
            };
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.iv_play_quote))) {
            // speech is assigned in onCreate, so it is non-null here. QUEUE_FLUSH means a new tap
            // cuts off a quote still being spoken. An empty quoteText is passed as is.
            TextToSpeech textToSpeech = this.speech;
            Intrinsics.checkNotNull(textToSpeech);
            int queueMode = TextToSpeech.QUEUE_FLUSH;
            // A rate of 1.0 is normal speed.
            textToSpeech.setSpeechRate(1.0f);
            // API 21 and later use the four-argument speak, with a null Bundle and a null
            // utterance id. Older versions use the three-argument form with a null params map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(this.quoteText, queueMode, null, null);
                return;
            }
            textToSpeech.speak(this.quoteText, queueMode, null);
            return;
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.btn_create))) {
            // Checks the visible text rather than quoteText. If it is empty, a toast is shown and
            // no ad runs.
            TextView textView = (TextView) findCachedView(ViewIds.tv_add_quote);
            Intrinsics.checkNotNullExpressionValue(textView, "tv_add_quote");
            if (textView.getText().toString().length() == 0) {
                Toast.makeText(this, "Add Quote to create ringtone", Toast.LENGTH_SHORT).show();
                return;
            }
            adLoader = AdsManager.adLoader;
            if (adLoader == null) {
                return;
            }
            listener = new AdCompletionListener() {
                @Override
                public final void onComplete() {
                    Intent intent = new Intent(ActivityCreateFromQuotes.this, ActivityPreview.class);
                    TextView quoteView = (TextView) ActivityCreateFromQuotes.this.findCachedView(ViewIds.tv_add_quote);
                    Intrinsics.checkNotNullExpressionValue(quoteView, "tv_add_quote");
                    // The text view is read when the ad completes, not when Create was tapped.
                    intent.putExtra("quoteText", quoteView.getText());
                    intent.putExtra("language", ActivityCreateFromQuotes.languageOf(ActivityCreateFromQuotes.this));
                    ActivityCreateFromQuotes.this.startActivity(intent);
                    // This screen is finished after starting the preview, so back from the preview
                    // does not return here.
                    ActivityCreateFromQuotes.this.finish();
                }
            };
        } else if (Intrinsics.areEqual(view, findCachedView(ViewIds.iv_remove_quote))) {
            // Clears the quote and restores the empty layout: the text and remove icon are hidden
            // and the add-new container is shown.
            this.quoteText = "";
            TextView textView2 = (TextView) findCachedView(ViewIds.tv_add_quote);
            Intrinsics.checkNotNullExpressionValue(textView2, "tv_add_quote");
            textView2.setText("");
            ImageView imageView = (ImageView) findCachedView(ViewIds.iv_remove_quote);
            Intrinsics.checkNotNullExpressionValue(imageView, "iv_remove_quote");
            imageView.setVisibility(View.GONE);
            TextView textView3 = (TextView) findCachedView(ViewIds.tv_add_quote);
            Intrinsics.checkNotNullExpressionValue(textView3, "tv_add_quote");
            textView3.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.ll_add_new_container);
            Intrinsics.checkNotNullExpressionValue(linearLayout, "ll_add_new_container");
            linearLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            // A click on any other view does nothing.
            return;
        }
        // Shared tail for the four ad-gated branches. The next screen opens only when the
        // listener's onComplete runs.
        adLoader.showInterstitial(this, listener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_from_quote);
        // Engine setup is asynchronous. onInit later sets the button label and the engine
        // language.
        this.speech = new TextToSpeech(this, this);
        AdsManager.adLoader.showNativeAd(this);
        Button button = (Button) findCachedView(ViewIds.btn_language);
        Intrinsics.checkNotNullExpressionValue(button, "btn_language");
        // Shows the default English label before the engine is ready.
        button.setText(this.language);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Throws if there is no support action bar. Up is enabled so that onOptionsItemSelected
        // receives android.R.id.home.
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // All six clickable views go to onClick, which tells them apart by identity against the
        // cache.
        findCachedView(ViewIds.btn_language).setOnClickListener(this);
        findCachedView(ViewIds.btn_create).setOnClickListener(this);
        findCachedView(ViewIds.rl_choose_quote).setOnClickListener(this);
        findCachedView(ViewIds.rl_record_quote).setOnClickListener(this);
        findCachedView(ViewIds.iv_play_quote).setOnClickListener(this);
        findCachedView(ViewIds.iv_remove_quote).setOnClickListener(this);
    }

    @Override
    public void onInit(int status) {
        // On failure neither the button nor the engine language is updated.
        if (status == TextToSpeech.SUCCESS) {
            Button button = (Button) findCachedView(ViewIds.btn_language);
            Intrinsics.checkNotNullExpressionValue(button, "btn_language");
            button.setText(this.language);
            TextToSpeech textToSpeech = this.speech;
            Intrinsics.checkNotNull(textToSpeech);
            // getLocale maps the stored name to a Locale. setLanguage returns a status code that
            // is checked below.
            int result = textToSpeech.setLanguage(MyApplication.Companion.getLocale(this.language));
            // The toast is the only effect, and language keeps the picked name.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "This Language is not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The action-bar Up item leaves through the same ad path as back.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finishWithAd();
        return true;
    }
}
