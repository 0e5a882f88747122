/*
 * Drives the name-ringtone path end to end, from menu through prefix, postfix, language and
 * preview, to a saved file registered in the media store and set as the default ringtone. Each
 * screen is opened from the intent the previous one started, using FlowSteps. Speech is faked: a
 * synthesis result is queued before the save tap, and the row lookup is answered by a prepared
 * cursor. Two smaller tests cover a failed synthesis followed by a retry, and the refusals for an
 * empty name and a missing postfix.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmetec.name.ringtone.maker.MyApplication;
import com.selmetec.name.ringtone.maker.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameRingtoneFlowTest {

    private Application app;

    @Before
    public void setUp() {
        // No extra permissions are needed here; storage access and mounted storage come from
        // FlowSteps.
        app = FlowSteps.setUp();
    }

    @Test
    public void menuToSavedRingtoneSetAsDefault() {
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.layout_name_ringtone).performClick();

        ActivityPrefix prefix = FlowSteps.next(menu, ActivityPrefix.class);
        ((EditText) prefix.findViewById(R.id.txt_prefix)).setText("Hello");
        ((EditText) prefix.findViewById(R.id.txt_name)).setText("Alice");
        prefix.findViewById(R.id.btn_next).performClick();

        ActivityPostfix postfix = FlowSteps.next(prefix, ActivityPostfix.class);
        // Index 1 of the array must match row position 1 tapped next, so the expected text follows
        // the list's order.
        String message = app.getResources().getStringArray(R.array.postfix_messages)[1];
        FlowSteps.tapRow(postfix.findViewById(R.id.rv_postfix), 1, R.id.card_create);
        postfix.findViewById(R.id.btn_next).performClick();

        ActivityLanguage language = FlowSteps.next(postfix, ActivityLanguage.class);
        FlowSteps.pickLanguage(language, "French");

        ActivityPreview preview = FlowSteps.next(language, ActivityPreview.class);
        // The preview joins prefix, name and message as "prefix name, message", e.g. "Hello" and
        // "Alice" with the message give "Hello Alice, <message>".
        String text = "Hello Alice, " + message;
        assertEquals(text, ((TextView) preview.findViewById(R.id.tv_final_ringtone)).getText().toString());
        Locale french = MyApplication.Companion.getLocale("French");
        // Made available before the engine reports ready, so that setting French on it succeeds
        // and getCurrentLanguage returns French.
        ShadowTextToSpeech.addLanguageAvailability(french);
        ShadowTextToSpeech speech = FlowSteps.initSpeech();
        preview.findViewById(R.id.ivSpeak).performClick();
        assertEquals(text, speech.getLastSpokenText());
        assertEquals(french, speech.getCurrentLanguage());

        // Queued before the save tap; the fake engine reports this result for the next synthesis
        // to file.
        speech.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        preview.findViewById(R.id.rlSaveAndShowOptions).performClick();
        // The suggestion joins prefix and name with an underscore: "Hello" and "Alice" give
        // "Hello_Alice".
        File file = FlowSteps.nameFile("Hello_Alice", "My Tone");
        assertEquals("Ringtone saved successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(text, speech.getLastSynthesizeToFileText());
        assertEquals(FlowSteps.folder("Name Ringtone"), file.getParent());
        // The typed name "My Tone" has its space turned into an underscore, then gets a number and
        // the .m4a extension, e.g. My_Tone_123.m4a.
        assertTrue(file.getName(), file.getName().matches("My_Tone_\\d+\\.m4a"));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // The newest insert is the one made by this save.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(file.getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_set_as_options).getVisibility());

        // The media store now holds the row, so the lookup by path finds it (any volume's row is
        // also reachable as external/audio/media/<id>).
        long rowId = ContentUris.parseId(shadowOf(preview).getResultIntent().getData());
        RoboCursor found = new RoboCursor();
        found.setColumnNames(List.of(MediaStore.Audio.Media._ID));
        // The id is cast to int to match the single _ID column the cursor returns to the lookup by
        // path.
        found.setResults(new Object[][] {{(int) rowId}});
        resolver.setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, found);
        preview.findViewById(R.id.rl_set_as_ringtone).performClick();
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rowId),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Successfully set as Ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSynthesisIsNeitherReportedNorRegistered() {
        // No prefix extra is given, so the suggested name below starts with the underscore alone:
        // "_Alice".
        Intent intent = new Intent(app, ActivityPreview.class).putExtra("name", "Alice")
                .putExtra("postfix", "call me");
        ActivityPreview preview = Robolectric.buildActivity(ActivityPreview.class, intent).setup().get();
        ShadowTextToSpeech speech = FlowSteps.initSpeech();
        speech.simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        preview.findViewById(R.id.rl_save_ringtone).performClick();
        FlowSteps.nameFile("_Alice", "Tone");
        assertEquals("Failed to save ringtone, Please try again", ShadowToast.getTextOfLatestToast());
        // An empty insert list proves the failed file was not registered.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        // Not counted as saved, so a second try asks for a name and saves.
        speech.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        preview.findViewById(R.id.rl_save_ringtone).performClick();
        FlowSteps.nameFile("_Alice", "Tone");
        // Exactly one insert: only the successful second try registered a row.
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void emptyNameAndEmptyPostfixAreRefused() {
        ActivityPrefix prefix = Robolectric.buildActivity(ActivityPrefix.class).setup().get();
        // With the name field empty, next shows a toast and starts nothing.
        prefix.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prefix).getNextStartedActivity());

        ((EditText) prefix.findViewById(R.id.txt_name)).setText("Alice");
        prefix.findViewById(R.id.btn_next).performClick();
        ActivityPostfix postfix = FlowSteps.next(prefix, ActivityPostfix.class);
        postfix.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select Postfix message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(postfix).getNextStartedActivity());
    }
}
