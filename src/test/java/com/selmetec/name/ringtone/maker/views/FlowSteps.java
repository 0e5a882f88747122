package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import java.io.File;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Steps that the name, quote and record flow tests all take. */
final class FlowSteps {

    private FlowSteps() {
    }

    /** Ads complete at once, storage is mounted, and the storage and given permissions are granted. */
    static Application setUp(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        AdsManager.adLoader = new AdsManager.AdLoader(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Opens the screen that the given one started, as the platform would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /** As next, keeping the controller that can later destroy the screen. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the view with the given id in the list row at that position. */
    static void tapRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the language in the language list, then the next button. */
    static void pickLanguage(ActivityLanguage screen, String language) {
        int position = Arrays.asList(screen.getResources().getStringArray(R.array.language_list))
                .indexOf(language);
        tapRow(screen.findViewById(R.id.rv_language), position, R.id.card_create);
        screen.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports the newest text-to-speech engine ready. */
    static ShadowTextToSpeech initSpeech() {
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech;
    }

    /**
     * Answers the preview's file-name dialog with the name and returns the file the text was
     * synthesized to, after checking the suggested name.
     */
    static File nameFile(String suggested, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.txt_filename);
        assertEquals(suggested, field.getText().toString());
        field.setText(name);
        dialog.findViewById(R.id.txt_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFile();
    }

    /** The folder under the public Music directory where the preview saves that kind. */
    static String folder(String kind) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                + "/Ringtone Maker/" + kind;
    }
}
