/*
 * Collects the postfix text of a ringtone, whether typed, taken from the list or spoken, and
 * passes it on with the prefix and name it received. onCreate reads the extras, fills the list
 * through PostfixAdapter, wires the next button and creates one SpeechRecognizer whose listener
 * writes the best match into the postfix field. Holding the mic asks for RECORD_AUDIO and, once it
 * is granted, starts listening; releasing the mic stops listening. The next button needs a
 * non-empty field, waits for an interstitial and then opens ActivityLanguage. The recognizer lives
 * from onCreate until onDestroy.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.ViewIds;
import com.selmetec.name.ringtone.maker.adapters.PostfixAdapter;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import com.fondesa.kpermissions.extension.PermissionRequestExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Screen for choosing the postfix message: typed, picked from the list or spoken. */
public final class ActivityPostfix extends BaseActivity implements View.OnTouchListener {

  /**
   * Puts the given message into the postfix field.
   *
   * @param text postfix message
   */
  public final void setPostfixText(String text) {
    // A null text fails here with an exception before the field changes.
    Intrinsics.checkNotNullParameter(text, "message");
    ((EditText) findCachedViewById(ViewIds.txt_selected_postfix)).setText(text);
  }

  /**
   * Shows the ad, reads the prefix and name extras and sets up the speech recognizer.
   *
   * @param savedInstanceState bundle from savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_postfix);
    AdsManager.adLoader.showNativeAd(this);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    Intrinsics.checkNotNull(actionBar);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);

    // Both extras are required. There is no hasExtra test, so a launch without "prefix" or "name"
    // throws in checkNotNull.
    String stringExtra = getIntent().getStringExtra("prefix");
    Intrinsics.checkNotNull(stringExtra);
    prefix = stringExtra;
    String stringExtra2 = getIntent().getStringExtra("name");
    Intrinsics.checkNotNull(stringExtra2);
    name = stringExtra2;

    RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.rv_postfix);

    PostfixAdapter postfixAdapter = new PostfixAdapter(this);
    recyclerView.setAdapter(postfixAdapter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    ((Button) findCachedViewById(ViewIds.btn_next))
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                EditText editText = (EditText) findCachedViewById(ViewIds.txt_selected_postfix);
                Intrinsics.checkNotNullExpressionValue(editText, "txt_selected_postfix");
                // An empty field blocks next with a short toast. Only the length is
                // checked, so a postfix of spaces passes.
                if (editText.getText().toString().length() == 0) {
                  Toast.makeText(
                          ActivityPostfix.this, "Please select Postfix message", Toast.LENGTH_SHORT)
                      .show();
                  return;
                }
                AdsManager.AdLoader adLoader = AdsManager.adLoader;
                if (adLoader != null) {
                  adLoader.showInterstitial(
                      ActivityPostfix.this,
                      new AdsManager.AdCompletionListener() {
                        @Override
                        public final void onComplete() {
                          // The postfix is read from the field again when the ad completes, so the
                          // text sent is whatever the field holds then, not what it held at click
                          // time.
                          Intent intent =
                              new Intent(ActivityPostfix.this, ActivityLanguage.class);
                          intent.putExtra(
                              "prefix", ActivityPostfix.getPrefix(ActivityPostfix.this));
                          intent.putExtra("name", ActivityPostfix.getName(ActivityPostfix.this));
                          EditText editText2 =
                                  (EditText) findCachedViewById(ViewIds.txt_selected_postfix);
                          Intrinsics.checkNotNullExpressionValue(editText2, "txt_selected_postfix");
                          intent.putExtra("postfix", editText2.getText().toString());
                          ActivityPostfix.this.startActivity(intent);
                          // Finishing removes this screen, so Back from the language screen skips
                          // past it.
                          ActivityPostfix.this.finish();
                        }
                      });
                }
              }
            });

    // One recognizer serves every press of the mic: it is created once here and released in
    // onDestroy.
    SpeechRecognizer createSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
    Intrinsics.checkNotNullExpressionValue(createSpeechRecognizer, "SpeechRecognizer.createSpeechRecognizer(this)");
    this.recognizer = createSpeechRecognizer;
    if (createSpeechRecognizer == null) {
      Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
      throw null;
    }
    createSpeechRecognizer.setRecognitionListener(
        new RecognitionListener() {
          // Only onResults reacts. The other callbacks are empty, so after an error the field
          // stays empty and the hint still reads "Processing...".
          @Override
          public void onBeginningOfSpeech() {}

          @Override
          public void onBufferReceived(byte[] bArr) {
            Intrinsics.checkNotNullParameter(bArr, "bytes");
          }

          @Override
          public void onEndOfSpeech() {}

          @Override
          public void onError(int i) {}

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
            // "results_recognition" is the key of the recognizer's list of matches. checkNotNull
            // throws if the bundle lacks it, and an empty list leaves the field as startListening
            // cleared it.
            ArrayList<String> stringArrayList =
                bundle.getStringArrayList("results_recognition");
            Intrinsics.checkNotNull(stringArrayList);
            // The first entry is the recognizer's best match, and it replaces the whole text of
            // the field.
            if (stringArrayList.size() > 0) {
              ((EditText) findCachedViewById(ViewIds.txt_selected_postfix))
                  .setText(stringArrayList.get(0));
            }
          }

          @Override
          public void onRmsChanged(float f2) {}
        });

    ((ImageView) findCachedViewById(ViewIds.img_mic)).setOnTouchListener(this);
  }

  /** Releases the recognizer made in onCreate, unbinding it from the recognition service. */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.recognizer.destroy();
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

  /**
   * Pressing asks for the record permission and starts listening; releasing stops it.
   *
   * @param v touched view
   * @param event motion event
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The event must not be null. Action 0 is ACTION_DOWN and 1 is ACTION_UP; any other action,
    // such as a move, returns at once with no effect.
    Intrinsics.checkNotNull(event);
    int action = event.getAction();
    if (action != 0) {
      if (action != 1) {
        return false;
      }
      SpeechRecognizer speechRecognizer = this.recognizer;
      if (speechRecognizer == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
        throw null;
      }
      // Releasing tells the recognizer to finish with the speech captured so far, after which
      // onResults fills the field. The hint shows only while the field is empty.
      speechRecognizer.stopListening();
      EditText editText = (EditText) findCachedViewById(ViewIds.txt_selected_postfix);
      Intrinsics.checkNotNullExpressionValue(editText, "txt_selected_postfix");
      editText.setHint("Processing...");
      // Returning false leaves the event unconsumed by this listener, so the view's own touch
      // handling also runs.
      return false;
    }

    // A new permission request covering only RECORD_AUDIO is built on every press.
    com.fondesa.kpermissions.request.PermissionRequest build =
        com.fondesa.kpermissions.extension.ActivityExtensionsKt.permissionsBuilder(this, "android.permission.RECORD_AUDIO")
            .build();
    // This is the function object handed to listeners. It receives the request's listener DSL and
    // registers one handler for each outcome.
    final class RecordAudioPermissionHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<com.fondesa.kpermissions.dsl.PermissionRequestDSL, kotlin.Unit> {

        public final void invokeTyped(com.fondesa.kpermissions.dsl.PermissionRequestDSL listeners) {
          Intrinsics.checkNotNullParameter(listeners, "$receiver");
          final class GrantedHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String[], kotlin.Unit> {

              public final void invokeTyped(String[] strArr) {
                Intrinsics.checkNotNullParameter(strArr, "it");
                // Listening starts only from this grant callback, never straight from the touch.
                ActivityPostfix.triggerListening(ActivityPostfix.this);
              }

              @Override
              public kotlin.Unit invoke(String[] strArr) {
                invokeTyped(strArr);
                return kotlin.Unit.INSTANCE;
              }

              GrantedHandler() {
                  // super(1) gives the lambda an arity of one, which matches Function1.
                  super(1);
              }
          }

          listeners.onAccepted(new GrantedHandler());

          final class DeniedHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<String[], kotlin.Unit> {

              public final void invokeTyped(String[] strArr) {
                Intrinsics.checkNotNullParameter(strArr, "it");
                // A refusal only shows a long toast; the field and its hint are left as they were.
                Toast.makeText(ActivityPostfix.this.getBaseContext(),
                        "You should grand permissions to record audio", Toast.LENGTH_LONG)
                    .show();
              }

              @Override
              public kotlin.Unit invoke(String[] strArr) {
                invokeTyped(strArr);
                return kotlin.Unit.INSTANCE;
              }

              DeniedHandler() {
                  super(1);
              }
          }

          listeners.onDenied(new DeniedHandler());
        }

        @Override
        public kotlin.Unit invoke(com.fondesa.kpermissions.dsl.PermissionRequestDSL listeners) {
          invokeTyped(listeners);
          return kotlin.Unit.INSTANCE;
        }

        RecordAudioPermissionHandler() {
            super(1);
        }
    }

    // The listeners are attached before send, so the outcome of the request always has a handler
    // in place.
    PermissionRequestExtensionsKt.listeners(build, new RecordAudioPermissionHandler());
    build.send();
    return false;
  }

  /**
   * Lets the permission callback start listening.
   *
   * @param activityPostfix instance
   */
  public static final void triggerListening(ActivityPostfix activityPostfix) {
    // Called by the granted handler, it forwards to the private startListening.
    activityPostfix.startListening();
  }

  /** Clears the postfix field and starts speech recognition. */
  private void startListening() {
    ((EditText) findCachedViewById(ViewIds.txt_selected_postfix)).getText().clear();
    ((EditText) findCachedViewById(ViewIds.txt_selected_postfix)).setHint("Listening....");
    Toast.makeText(this, "Press & Hold button and Speak", Toast.LENGTH_LONG).show();
    // By this point the field is empty, so the "Listening...." hint shows, and onResults sets
    // fresh text instead of adding to old text.
    SpeechRecognizer speechRecognizer = this.recognizer;
    if (speechRecognizer != null) {
      Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
      // The free_form model is for open dictation. The language tag follows the device locale, for
      // example "en-US" for an English, United States default.
      intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
      intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag());
      // Results come back through the listener set in onCreate.
      speechRecognizer.startListening(intent);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("mSpeechRecognizer");
      throw null;
    }
  }

  /** Looks a view up once and keeps it by id. */
  public View findCachedViewById(int id) {
    // Ids map to views, and a lookup that returned null is retried on each call, because the
    // stored null reads as a missing entry.
    if (viewCache == null) viewCache = new HashMap<>();
    View cached = (View) viewCache.get(id);
    if (cached == null) {
      cached = findViewById(id);
      viewCache.put(id, cached);
    }
    return cached;
  }

  private HashMap viewCache;

  /** Shows the back interstitial, then closes the screen. */
  private void showAdThenFinish() {
    AdsManager.AdLoader adLoader = AdsManager.adLoader;
    // Without an ad loader, Back and Up do nothing and the screen stays open.
    if (adLoader != null) {
      adLoader.showInterstitialOnBack(
          this,
          new AdsManager.AdCompletionListener() {
            @Override
            public final void onComplete() {
              ActivityPostfix.this.finish();
            }
          });
    }
  }

  /**
   * These static accessors let the anonymous listeners read the private fields when they run.
   */
  public static final String getName(ActivityPostfix $this) {
    return $this.name;
  }

  public static final String getPrefix(ActivityPostfix $this) {
    return $this.prefix;
  }

  /**
   * Set in onCreate and used by onTouch, startListening and onDestroy.
   */
  private SpeechRecognizer recognizer;
  /**
   * Filled from the extras in onCreate, so the empty defaults are replaced before any click can
   * read them.
   */
  private String prefix = "", name = "";
}
