/*
 * Lets the user dictate text by holding a record button, shows the recognized text, reads it aloud
 * in a chosen language, and hands the text and language on to ActivityPreview. Touch events on
 * ll_record request the microphone permission and start SpeechRecognizer on press; release stops
 * it, and onResults fills tv_add_quote and swaps the record button for a remove button. The field
 * language is shared by the button label, the TextToSpeech locale set in onInit and the preview
 * extras, and is replaced by the result of ActivityLanguage. Navigation away (language picker,
 * preview, back, home) happens inside ad-completion callbacks from AdsManager.adLoader.
 */
package com.selmetec.name.ringtone.maker.views;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.MyApplication;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import com.fondesa.kpermissions.dsl.PermissionRequestDSL;
import com.fondesa.kpermissions.extension.PermissionRequestExtensionsKt;
import com.fondesa.kpermissions.request.PermissionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public final class ActivityRecordRingtone extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener, View.OnTouchListener {

    /**
     * Copy of the text last sent to tts.speak, overwritten on each tap of iv_speak.
     */
    private String spokenText = "";
    /**
     * Display name of the language, not a locale; onInit turns it into a Locale through
     * MyApplication.Companion.getLocale and it is also sent to the preview as the "language"
     * extra.
     */
    private String language = "English";
    /**
     * Replaced whenever a new language is picked, so that onInit runs again and applies that
     * language.
     */
    private TextToSpeech tts;
    private SpeechRecognizer speechRecognizer;
    /**
     * Created lazily by findCachedViewById; an id for which findViewById returns null is stored as
     * null and therefore looked up again on the next call.
     */
    private HashMap<Integer, View> viewCache;

    // Looks up a view by id once and caches it.
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_ringtone);

        AdsManager.adLoader.showNativeAd(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        tts = new TextToSpeech(this, this, "android.intent.action.TTS_SERVICE");
        ((Button) findCachedViewById(ViewIds.btn_language)).setText(language);
        findCachedViewById(ViewIds.btn_language).setOnClickListener(this);
        findCachedViewById(ViewIds.ll_record).setOnClickListener(this);
        findCachedViewById(ViewIds.iv_remove_quote).setOnClickListener(this);
        findCachedViewById(ViewIds.iv_speak).setOnClickListener(this);
        findCachedViewById(ViewIds.btn_preview).setOnClickListener(this);

        // record ringtone configs
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // Only onResults changes the screen; the other callbacks just log, so an error or an empty
        // session leaves the hint and buttons as startListener set them.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {

            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.e("TEST", "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.e("TEST", "onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                Log.e("TEST", "onRmsChanged");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.e("TEST", "onBufferReceived");
            }

            @Override
            public void onEndOfSpeech() {
                Log.e("TEST", "onEndOfSpeech");
            }

            @Override
            public void onError(int error) {
                Log.e("TEST", "onError");
            }

            @Override
            public void onResults(Bundle results) {
                Log.e("TEST", "onResults");
                // The result list is ordered by recognizer confidence, so index 0 is the best
                // match; requireNonNull throws if the bundle holds no list under
                // RESULTS_RECOGNITION.
                ArrayList<String> matches = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                // After any result, ll_record is hidden and iv_remove_quote shown; a click on
                // iv_remove_quote reverses this and clears the text so the user can record again.
                if (Objects.requireNonNull(matches).size() > 0) {
                    ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setText(matches.get(0));
                } else {
                    ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setHint("");
                }
                ((LinearLayout) findCachedViewById(ViewIds.ll_record)).setVisibility(View.GONE);
                ((ImageView) findCachedViewById(ViewIds.iv_remove_quote)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.e("TEST", "onPartialResults");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.e("TEST", "onEvent");
            }
        });
        ((LinearLayout) findCachedViewById(ViewIds.ll_record)).setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recognizer and the engine created in onCreate are released here to unbind them from
        // their services.
        speechRecognizer.destroy();
        tts.shutdown();
    }

    /**
     * finish runs only inside the interstitial completion callback, so the activity closes after
     * the ad flow ends; back and the home arrow both come through here.
     */
    private void finishWithAd() {
        AdsManager.AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitialOnBack(this, new AdsManager.AdCompletionListener() {
                @Override
                public void onComplete() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the request code sent with the language picker; the result must carry a
        // "language" extra, and the engine is shut down and rebuilt so onInit sets the new locale
        // and button label.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Objects.requireNonNull(data);
            language = Objects.requireNonNull(data.getStringExtra("language"));
            tts.shutdown();
            tts = new TextToSpeech(this, this);
        } else if (requestCode == 5001 && resultCode == Activity.RESULT_OK) {
            Objects.requireNonNull(data);
            // A 5001 result is only logged; nothing on the screen changes.
            Log.e("TEST", "Data = " + data.getData());

        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched against the cached instances, so each branch handles exactly one of
        // the buttons registered in onCreate.
        if (v.equals(findCachedViewById(ViewIds.iv_remove_quote))) {
            ((ImageView) findCachedViewById(ViewIds.iv_remove_quote)).setVisibility(View.GONE);
            ((LinearLayout) findCachedViewById(ViewIds.ll_record)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setText("");
            ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setHint("");
        } else if (v.equals(findCachedViewById(ViewIds.btn_preview))) {
            // Preview needs recognized text; with an empty field only a toast is shown and no ad
            // or navigation follows.
            if (((TextView) findCachedViewById(ViewIds.tv_add_quote)).getText().toString().length() == 0) {
                Toast.makeText(this, "Record something.", Toast.LENGTH_SHORT).show();
            } else {
                AdsManager.AdLoader adLoader = AdsManager.adLoader;
                if (adLoader != null) {
                    adLoader.showInterstitial(this, new AdsManager.AdCompletionListener() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(ActivityRecordRingtone.this, ActivityPreview.class);
                            // The text view's CharSequence is passed as-is under "recordText",
                            // with the current language name beside it.
                            intent.putExtra("recordText", ((TextView) findCachedViewById(ViewIds.tv_add_quote)).getText());
                            intent.putExtra("language", language);
                            startActivity(intent);
                            // Finishing after starting the preview keeps this screen out of the
                            // back stack.
                            finish();
                        }
                    });
                }
            }
        } else if (v.equals(findCachedViewById(ViewIds.iv_speak))) {
            // QUEUE_FLUSH drops anything still queued, so repeated taps restart playback instead
            // of stacking it; rate 1.0 is normal speed.
            spokenText = ((TextView) findCachedViewById(ViewIds.tv_add_quote)).getText().toString();
            tts.setSpeechRate((float) 1.0);
            // The four-argument speak with a params Bundle and utterance id exists from API 21;
            // older devices use the three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else if (v.equals(findCachedViewById(ViewIds.btn_language))) {
            AdsManager.AdLoader adLoader = AdsManager.adLoader;
            if (adLoader != null) {
                adLoader.showInterstitial(this, new AdsManager.AdCompletionListener() {
                    @Override
                    public void onComplete() {
                        Intent i = new Intent(ActivityRecordRingtone.this, ActivityLanguage.class);
                        i.putExtra("command", "PICK");
                        // The "command" extra of "PICK" is passed to ActivityLanguage, and request
                        // code 1002 is the one onActivityResult checks for the chosen language.
                        startActivityForResult(i, 1002);
                    }
                });
            }
        }
    }

    @Override
    public void onInit(int status) {
        // Runs after every engine creation, so the button label and locale always follow the
        // latest language value.
        if (status == TextToSpeech.SUCCESS) {
            ((Button) findCachedViewById(ViewIds.btn_language)).setText(language);
            int result = tts.setLanguage(MyApplication.Companion.getLocale(language));
            // A missing or unsupported locale only produces a toast; the engine is kept and the
            // speak button still works.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "This Language is not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow takes the same ad-then-finish route as the back key.
        if (item.getItemId() == android.R.id.home) {
            finishWithAd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press and hold: ACTION_DOWN asks for RECORD_AUDIO and starts recognition once it is
        // accepted; ACTION_UP calls stopListening so the recognizer finishes the utterance and
        // delivers onResults.
        switch (Objects.requireNonNull(event).getAction()) {
            case MotionEvent.ACTION_DOWN:
                PermissionRequest permissionRequest =
                        com.fondesa.kpermissions.extension.ActivityExtensionsKt.permissionsBuilder(this, Manifest.permission.RECORD_AUDIO)
                                .build();

                // Accepted and denied callbacks are attached before send, so the outcome of the
                // request always reaches one of them.
                PermissionRequestExtensionsKt.listeners(permissionRequest, new Function1<PermissionRequestDSL, Unit>() {
                    @Override
                    public Unit invoke(PermissionRequestDSL permissionConfig) {

                        permissionConfig.onAccepted(new Function1<String[], Unit>() {
                            @Override
                            public Unit invoke(String[] strings) {
                                startListener();
                                return Unit.INSTANCE;
                            }
                        });

                        permissionConfig.onDenied(new Function1<String[], Unit>() {
                            @Override
                            public Unit invoke(String[] strings) {
                                Toast.makeText(getBaseContext(), "You should grand permissions to record audio", Toast.LENGTH_LONG).show();
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
                permissionRequest.send();
                break;
            case MotionEvent.ACTION_UP:
                speechRecognizer.stopListening();
                ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setHint("");
                break;
        }
        // Returning false does not consume the touch, so the view's own handling runs as well,
        // including the click listener set on ll_record.
        return false;
    }

    /**
     * Clears earlier text, shows a listening hint and hides the remove button before recognition
     * starts, so onResults always begins from an empty field.
     */
    private void startListener() {
        ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setText("");
        ((TextView) findCachedViewById(ViewIds.tv_add_quote)).setHint("Listening....");

        ((ImageView) findCachedViewById(ViewIds.iv_remove_quote)).setVisibility(View.GONE);

        Toast.makeText(this, "Press & Hold button and Speak", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Recognition uses the device default locale as a BCP 47 tag, e.g. "en-US", not the
        // language chosen for speech output.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        speechRecognizer.startListening(intent);
    }
}
