/*
 * Covers the quote and recording paths. In the first test, a quote is picked from the bundled
 * list, replaced by a spoken one, and given a language, then saved from the preview. The picked
 * quote comes back through activity results, which returnResult hands over by hand, and the spoken
 * text comes from speak, which fakes a hold on the record area. The speech engine is tracked
 * across the language change and the screen's destruction to check that each engine is shut down.
 * The other tests cover the quote list opened on its own and the record-ringtone screen.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuoteAndRecordFlowTest {

    @Before
    public void setUp() {
        // Recording audio is granted so the record screens can start the speech recognizer when
        // the record area is pressed.
        FlowSteps.setUp(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void quoteChosenThenRecordedReachesPreviewAndSaves() throws Exception {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.layout_quotes_ringtone).performClick();
        // The controller is kept so the screen can be destroyed at the end, to check that its
        // engine is shut down.
        ActivityController<ActivityCreateFromQuotes> opened = FlowSteps.open(menu, ActivityCreateFromQuotes.class);
        ActivityCreateFromQuotes create = opened.get();
        // Captured before the language change, which should replace this engine with a new one.
        TextToSpeech firstEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("Add Quote to create ringtone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        create.findViewById(R.id.rl_choose_quote).performClick();
        ActivityQuotesList list = FlowSteps.next(create, ActivityQuotesList.class);
        RecyclerView quotes = list.findViewById(R.id.rv_quotes);
        // The list must show one row per entry in the bundled quotes asset, read here the same way
        // as JSON.
        try (InputStream in = list.getAssets().open("quotes.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(new JSONObject(json).getJSONArray("quotes").length(),
                    quotes.getAdapter().getItemCount());
        }
        FlowSteps.tapRow(quotes, 2, R.id.card_quote);
        // Read after the tap; the row's view is still bound because the list screen is not
        // destroyed, only finishing.
        String chosen = ((TextView) quotes.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_quote)).getText().toString();
        // The list finished with its result; this delivers it to the create screen, which shows
        // the chosen quote.
        returnResult(create, list);
        assertEquals(chosen, ((TextView) create.findViewById(R.id.tv_add_quote)).getText().toString());

        // The chosen quote is removed first, so the text that reaches the preview must come from
        // the recording.
        create.findViewById(R.id.iv_remove_quote).performClick();
        create.findViewById(R.id.rl_record_quote).performClick();
        ActivityRecordQuote record = FlowSteps.next(create, ActivityRecordQuote.class);
        // Preview with nothing recorded is refused with a toast.
        record.findViewById(R.id.btnPreview).performClick();
        assertEquals("Record something.", ShadowToast.getTextOfLatestToast());
        speak(record.findViewById(R.id.llRecord), "Every day is a fresh start");
        assertEquals("Every day is a fresh start",
                ((TextView) record.findViewById(R.id.tvAddQuote)).getText().toString());
        record.findViewById(R.id.btnPreview).performClick();
        returnResult(create, record);

        create.findViewById(R.id.btn_language).performClick();
        ActivityLanguage language = FlowSteps.next(create, ActivityLanguage.class);
        // Opened with the PICK command, the language screen returns its choice as a result rather
        // than going on to the preview as in the name flow.
        assertEquals("PICK", language.getIntent().getStringExtra("command"));
        FlowSteps.pickLanguage(language, "French");
        returnResult(create, language);
        // The language change creates a new engine, which is reported ready here; the first engine
        // is expected to be shut down.
        ShadowTextToSpeech engine = FlowSteps.initSpeech();
        assertEquals("French", ((TextView) create.findViewById(R.id.btn_language)).getText().toString());
        assertTrue(shadowOf(firstEngine).isShutdown());

        create.findViewById(R.id.btn_create).performClick();
        ActivityPreview preview = FlowSteps.next(create, ActivityPreview.class);
        assertEquals("Every day is a fresh start", preview.getIntent().getStringExtra("quoteText"));
        assertEquals("French", preview.getIntent().getStringExtra("language"));
        preview.findViewById(R.id.rl_save_ringtone).performClick();
        // The suggestion is the text's first 15 characters, spaces kept: "Every day is a fresh
        // start" gives "Every day is a ".
        File file = FlowSteps.nameFile("Every day is a ", "Fresh");
        assertEquals(FlowSteps.folder("Quote Ringtone"), file.getParent());
        // Destroying the create screen must shut down the engine it made for French.
        opened.destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    public void quotesListWorksWhenOpenedWithoutTheSplash() {
        // A process restored on this screen has no ad loader from the splash.
        AdsManager.adLoader = null;
        ActivityQuotesList list = Robolectric.buildActivity(ActivityQuotesList.class).setup().get();
        // Tapping a row works without a loader: the list sets RESULT_OK and finishes.
        FlowSteps.tapRow(list.findViewById(R.id.rv_quotes), 0, R.id.card_quote);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());

        // Cleared again so that the second screen also starts without a loader.
        AdsManager.adLoader = null;
        ActivityQuotesList back = Robolectric.buildActivity(ActivityQuotesList.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void recordedTextReachesPreviewAndSaves() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.layout_record_ringtone).performClick();
        ActivityRecordRingtone record = FlowSteps.next(menu, ActivityRecordRingtone.class);
        record.findViewById(R.id.btn_preview).performClick();
        assertEquals("Record something.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());

        speak(record.findViewById(R.id.ll_record), "Pick up the phone");
        assertEquals("Pick up the phone",
                ((TextView) record.findViewById(R.id.tv_add_quote)).getText().toString());
        record.findViewById(R.id.btn_language).performClick();
        ActivityLanguage language = FlowSteps.next(record, ActivityLanguage.class);
        FlowSteps.pickLanguage(language, "French");
        // The choice goes back to the record screen, which then passes "French" on to the preview.
        returnResult(record, language);

        record.findViewById(R.id.btn_preview).performClick();
        ActivityPreview preview = FlowSteps.next(record, ActivityPreview.class);
        assertEquals("Pick up the phone", preview.getIntent().getStringExtra("recordText"));
        assertEquals("French", preview.getIntent().getStringExtra("language"));
        assertEquals("Pick up the phone",
                ((TextView) preview.findViewById(R.id.tv_final_ringtone)).getText().toString());
        preview.findViewById(R.id.rl_save_ringtone).performClick();
        // "Pick up the phone" cut to 15 characters gives "Pick up the pho".
        File file = FlowSteps.nameFile("Pick up the pho", "Call");
        assertEquals(FlowSteps.folder("Recorded Ringtone"), file.getParent());
    }

    /** Holds the record area, lets the recognizer hear the words, and releases it. */
    private static void speak(View recordArea, String words) {
        long now = SystemClock.uptimeMillis();
        // Pressing the area starts listening; the idle lets the screen create the recognizer
        // before results are sent to it.
        recordArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        // Results go to the newest recognizer, the one the press created.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // The release comes after the results, so the screen has already received the words when
        // the hold ends.
        recordArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    private static void returnResult(Activity caller, Activity finished) {
        // Takes the caller's pending request so the result is delivered with the request code the
        // caller used.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs the caller's result handling and anything it posts, such as a new speech engine.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
