/*
 * Runs a screen where the user records a spoken quote, hears it read back by text-to-speech and
 * returns it to the caller. onCreate reads the "language" extra, creates the TextToSpeech engine
 * and the SpeechRecognizer, and wires the click and touch listeners. Pressing on the record layout
 * asks for RECORD_AUDIO, and a grant leads to startListening; releasing it stops listening.
 * onResults then puts the first match in the quote text view and swaps the record layout for the
 * remove icon. The remove, preview and speak taps are handled in onClick, and every view lookup
 * goes through findViewCached's lazily built map.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.MyApplication;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import com.fondesa.kpermissions.dsl.PermissionRequestDSL;
import com.fondesa.kpermissions.extension.ActivityExtensionsKt;
import com.fondesa.kpermissions.extension.PermissionRequestExtensionsKt;
import com.fondesa.kpermissions.request.PermissionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ActivityRecordQuote extends BaseActivity implements TextToSpeech.OnInitListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Language name used only to pick the text-to-speech locale in onInit; onCreate replaces this
     * default with the caller's "language" extra.
     */
    private String language = "English";
    /**
     * Maps view ids to views found by findViewCached; it is created on first lookup, not at
     * construction.
     */
    private HashMap viewCache;
    private TextToSpeech tts;
    /**
     * Text last sent to the speech engine, copied from the quote view on each speak tap.
     */
    private String quoteText = "";
    private SpeechRecognizer speechRecognizer;

    /**
     * Static entry point that the granted-permission callback in onTouch uses to reach the private
     * startListening.
     */
    public static final void onRecordPermissionGranted(ActivityRecordQuote quote) {
        quote.startListening();
    }

    /**
     * Both Back and Up route here. The activity finishes only from the ad's completion callback,
     * so while AdsManager.adLoader is null the screen stays open.
     */
    private final void finishWithInterstitial() {
        AdsManager.AdLoader loaded = AdsManager.adLoader;
        if (loaded != null) {
            // The listener is the only path to finish() here, so the activity closes after the
            // interstitial flow completes.
            loaded.showInterstitialOnBack(this, new AdsManager.AdCompletionListener() {
                @Override
                public final void onComplete() {
                    ActivityRecordQuote.this.finish();
                }
            });
        }
    }

    /**
     * Resets the quote view to a listening state and starts recognition, which lasts until onTouch
     * calls stopListening when the finger lifts.
     */
    private final void startListening() {
        TextView tv_add_quote = (TextView) findViewCached(ViewIds.tvAddQuote);
        Intrinsics.checkNotNullExpressionValue(tv_add_quote, "tv_add_quote");
        tv_add_quote.setText("");
        TextView tv_add_quote2 = (TextView) findViewCached(ViewIds.tvAddQuote);
        Intrinsics.checkNotNullExpressionValue(tv_add_quote2, "tv_add_quote");
        tv_add_quote2.setHint("Listening....");
        ImageView iv_remove_quote = (ImageView) findViewCached(ViewIds.ivRemoveQuote);
        Intrinsics.checkNotNullExpressionValue(iv_remove_quote, "iv_remove_quote");
        iv_remove_quote.setVisibility(View.GONE);
        Toast.makeText(this, "Press & Hold button and Speak", Toast.LENGTH_LONG).show();
        SpeechRecognizer speechRecognizer2 = this.speechRecognizer;
        if (speechRecognizer2 != null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            // Recognition uses the device's default locale tag, such as "en-US", not the language
            // field, which only affects text-to-speech.
            intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag());
            Unit unit = Unit.INSTANCE;
            speechRecognizer2.startListening(intent);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
        throw null;
    }

    /**
     * Returns the view for an id, looking it up once and then serving it from the map.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(i);
        // A null lookup is stored too, but get() gives the same null for it as for a miss, so that
        // id is looked up again on each call.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        finishWithInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine and the recognizer made in onCreate are released to unbind their services.
        this.tts.shutdown();
        this.speechRecognizer.destroy();
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view with a cached view; taps on the record layout match
        // none of them, so they do nothing here.
        if (Intrinsics.areEqual(view, findViewCached(ViewIds.ivRemoveQuote))) {
            // Returns the screen to its recording state: the remove icon is hidden, the record
            // layout is shown again, and text and hint are cleared.
            ImageView iv_remove_quote = (ImageView) findViewCached(ViewIds.ivRemoveQuote);
            Intrinsics.checkNotNullExpressionValue(iv_remove_quote, "iv_remove_quote");
            iv_remove_quote.setVisibility(View.GONE);
            LinearLayout ll_record = (LinearLayout) findViewCached(ViewIds.llRecord);
            Intrinsics.checkNotNullExpressionValue(ll_record, "ll_record");
            ll_record.setVisibility(View.VISIBLE);
            TextView tv_add_quote = (TextView) findViewCached(ViewIds.tvAddQuote);
            Intrinsics.checkNotNullExpressionValue(tv_add_quote, "tv_add_quote");
            tv_add_quote.setText("");
            TextView tv_add_quote2 = (TextView) findViewCached(ViewIds.tvAddQuote);
            Intrinsics.checkNotNullExpressionValue(tv_add_quote2, "tv_add_quote");
            tv_add_quote2.setHint("");
        } else if (Intrinsics.areEqual(view, findViewCached(ViewIds.btnPreview))) {
            TextView tv_add_quote3 = (TextView) findViewCached(ViewIds.tvAddQuote);
            Intrinsics.checkNotNullExpressionValue(tv_add_quote3, "tv_add_quote");
            // Preview with an empty quote shows a toast and leaves the activity open with no
            // result set.
            if (tv_add_quote3.getText().toString().length() == 0) {
                Toast.makeText(this, "Record something.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            TextView tv_add_quote4 = (TextView) findViewCached(ViewIds.tvAddQuote);
            Intrinsics.checkNotNullExpressionValue(tv_add_quote4, "tv_add_quote");
            intent.putExtra("spokenQuote", tv_add_quote4.getText().toString());
            // The caller reads the text under "spokenQuote".
            setResult(RESULT_OK, intent);
            finish();
        } else if (Intrinsics.areEqual(view, findViewCached(ViewIds.ivSpeak))) {
            TextView tv_add_quote5 = (TextView) findViewCached(ViewIds.tvAddQuote);
            Intrinsics.checkNotNullExpressionValue(tv_add_quote5, "tv_add_quote");
            // The text is copied from the view on each tap, so edits or a newer recognition result
            // are what get spoken.
            this.quoteText = tv_add_quote5.getText().toString();
            TextToSpeech textToSpeech = this.tts;
            Intrinsics.checkNotNull(textToSpeech);
            // A rate of 1.0 is the engine's normal speed.
            textToSpeech.setSpeechRate(1.0f);
            // On API 21 and later the four-argument speak is used. QUEUE_FLUSH means a second tap
            // cuts off speech already playing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(this.quoteText, TextToSpeech.QUEUE_FLUSH, null, null);
                return;
            }
            textToSpeech.speak(this.quoteText, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_record_quote);
        // The native ad is shown through the shared AdsManager.adLoader as soon as the layout is
        // set.
        AdsManager.adLoader.showNativeAd(this);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Intrinsics.checkNotNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // checkNotNull throws if the caller sent no "language" extra, so callers must always
        // supply it.
        String stringExtra = getIntent().getStringExtra("language");
        Intrinsics.checkNotNull(stringExtra);
        this.language = stringExtra;
        // The engine starts asynchronously and reports back through onInit, where the language is
        // set.
        this.tts = new TextToSpeech(this, this);
        // The record layout gets a click listener here and a touch listener further down; only the
        // touch listener starts and stops recording.
        findViewCached(ViewIds.llRecord).setOnClickListener(this);
        findViewCached(ViewIds.ivRemoveQuote).setOnClickListener(this);
        findViewCached(ViewIds.ivSpeak).setOnClickListener(this);
        findViewCached(ViewIds.btnPreview).setOnClickListener(this);
        // The recognizer is released in onDestroy along with the speech engine.
        SpeechRecognizer createSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        Intrinsics.checkNotNullExpressionValue(createSpeechRecognizer, "SpeechRecognizer.createSpeechRecognizer(this)");
        this.speechRecognizer = createSpeechRecognizer;
        if (createSpeechRecognizer != null) {
            // Of the listener's callbacks, only onResults acts; the rest do nothing beyond Kotlin
            // null checks on their arguments.
            createSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onBufferReceived(byte[] bArr) {
                    Intrinsics.checkNotNullParameter(bArr, "bytes");
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int i) {
                }

                @Override
                public void onEvent(int i, Bundle bundle) {
                    Intrinsics.checkNotNullParameter(bundle, "bundle");
                }

                @Override
                public void onPartialResults(Bundle bundle) {
                    Intrinsics.checkNotNullParameter(bundle, "bundle");
                }

                @Override
                public void onReadyForSpeech(Bundle bundle) {
                    Intrinsics.checkNotNullParameter(bundle, "bundle");
                }

                @Override
                public void onResults(Bundle bundle) {
                    Intrinsics.checkNotNullParameter(bundle, "bundle");
                    // SpeechRecognizer results are ranked, so the first entry is the best match.
                    ArrayList<String> stringArrayList = bundle.getStringArrayList("results_recognition");
                    Intrinsics.checkNotNull(stringArrayList);
                    // With no matches the quote stays empty and only the hint is cleared, yet the
                    // record layout is still hidden and the remove icon shown below.
                    if (stringArrayList.size() > 0) {
                        TextView tv_add_quote = (TextView) ActivityRecordQuote.this.findViewCached(ViewIds.tvAddQuote);
                        Intrinsics.checkNotNullExpressionValue(tv_add_quote, "tv_add_quote");
                        tv_add_quote.setText(stringArrayList.get(0));
                    } else {
                        TextView tv_add_quote2 = (TextView) ActivityRecordQuote.this.findViewCached(ViewIds.tvAddQuote);
                        Intrinsics.checkNotNullExpressionValue(tv_add_quote2, "tv_add_quote");
                        tv_add_quote2.setHint("");
                    }
                    // Hiding the record layout and showing the remove icon means a new recording
                    // needs a tap on remove first.
                    LinearLayout ll_record = (LinearLayout) ActivityRecordQuote.this.findViewCached(ViewIds.llRecord);
                    Intrinsics.checkNotNullExpressionValue(ll_record, "ll_record");
                    ll_record.setVisibility(View.GONE);
                    ImageView iv_remove_quote = (ImageView) ActivityRecordQuote.this.findViewCached(ViewIds.ivRemoveQuote);
                    Intrinsics.checkNotNullExpressionValue(iv_remove_quote, "iv_remove_quote");
                    iv_remove_quote.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }
            });
            ((LinearLayout) findViewCached(ViewIds.llRecord)).setOnTouchListener(this);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
        throw null;
    }

    @Override
    public void onInit(int status) {
        // A failed init gives no message and leaves the engine's default language.
        if (status == TextToSpeech.SUCCESS) {
            TextToSpeech textToSpeech = this.tts;
            Intrinsics.checkNotNull(textToSpeech);
            // The name is turned into a Locale by MyApplication.Companion.getLocale; a result of
            // LANG_MISSING_DATA or LANG_NOT_SUPPORTED only triggers a toast.
            int result = textToSpeech.setLanguage(MyApplication.Companion.getLocale(this.language));
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "This Language is not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only the Up arrow is handled here; any other item goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Returning true marks the Up press as consumed, so no default navigation follows.
        finishWithInterstitial();
        return true;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNull(motionEvent);
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN; each press builds and sends a new RECORD_AUDIO request.
        if (action == 0) {
            PermissionRequest request = ActivityExtensionsKt.permissionsBuilder(this, "android.permission.RECORD_AUDIO").build();

            final class PermissionRequestBlock extends Lambda implements Function1 {
                PermissionRequestBlock() {
                    super(1);
                }

                @Override
                public Object invoke(Object obj) {
                    handle((PermissionRequestDSL) obj);
                    return Unit.INSTANCE;
                }

                /**
                 * Builds the callbacks on the permission DSL scope: a grant starts listening and a
                 * denial shows a toast.
                 */
                public final void handle(PermissionRequestDSL permissionScope) {
                    Intrinsics.checkNotNullParameter(permissionScope, "$receiver");
                    final class GrantedAction extends Lambda implements Function1 {
                        GrantedAction() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object obj) {
                            handle((String[]) obj);
                            return Unit.INSTANCE;
                        }

                        public final void handle(String[] strArr) {
                            Intrinsics.checkNotNullParameter(strArr, "it");
                            ActivityRecordQuote.onRecordPermissionGranted(ActivityRecordQuote.this);
                        }
                    }

                    // The granted and denied callbacks are both attached before request.send() is
                    // called below.
                    permissionScope.onAccepted(new GrantedAction());

                    final class DeniedAction extends Lambda implements Function1 {
                        DeniedAction() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object obj) {
                            handle((String[]) obj);
                            return Unit.INSTANCE;
                        }

                        /**
                         * The denial toast uses the base context because this code runs inside the
                         * nested callback class.
                         */
                        public final void handle(String[] strArr) {
                            Intrinsics.checkNotNullParameter(strArr, "it");
                            Toast.makeText(ActivityRecordQuote.this.getBaseContext(), "You should grand permissions to record audio", Toast.LENGTH_LONG).show();
                        }
                    }

                    permissionScope.onDenied(new DeniedAction());
                }
            }

            // listeners() attaches the callback block to the request, and send() then starts the
            // permission flow.
            PermissionRequestExtensionsKt.listeners(request, new PermissionRequestBlock());
            request.send();
        } else if (action == 1) {
            SpeechRecognizer speechRecognizer2 = this.speechRecognizer;
            if (speechRecognizer2 != null) {
                speechRecognizer2.stopListening();
                TextView tv_add_quote = (TextView) findViewCached(ViewIds.tvAddQuote);
                Intrinsics.checkNotNullExpressionValue(tv_add_quote, "tv_add_quote");
                // Clearing the hint removes the "Listening...." prompt that startListening set.
                tv_add_quote.setHint("");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
                throw null;
            }
        }
        // Returning false leaves the event unconsumed, so the layout still handles it and its
        // click listener also fires.
        return false;
    }
}
