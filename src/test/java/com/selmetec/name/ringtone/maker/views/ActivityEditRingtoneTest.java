/*
 * Drives the ringtone editor through three paths. It picks a song, cuts it with the two seek bars,
 * plays it and saves it as an alarm WAV. It records a voice through Choose music and gets it back
 * into the editor that asked. It saves with the storage permission first denied, then granted.
 * Audio enters through Robolectric's shadow extractor and recorder, and leaves through the shadow
 * track, the saved file and the media store insert. The helpers save, answerStorageRequest and
 * waitFor cover the save dialog, the permission screen and the polling for background work.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditRingtoneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Mounted external storage lets the public Alarms and Ringtones folders be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static AdLoader is replaced with one bound to this test's application before any
        // screen is built.
        AdsManager.adLoader = new AdsManager.AdLoader(app);
    }

    @Test
    public void cutsPickedSongIntoAlarm() throws Exception {
        // Four seconds of 8 kHz stereo, each byte telling its place.
        byte[] song = new byte[4 * 8000 * 4];
        // The i / 256 term adds one per 256-byte block, so the values repeat only every 65536
        // bytes instead of every 256. A window played from the wrong offset then won't equal the
        // expected range.
        for (int i = 0; i < song.length; i++) song[i] = (byte) (i * 7 + i / 256);
        String path = "/sdcard/Music/song.mp3";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 2), song);
        // Granted up front, so this save writes the file without the permission screen that
        // savesOnlyWithStoragePermission goes through.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.layout_edit_ringtone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(menu).getNextStartedActivity();
        // Opened from the menu without a file, the editor starts by asking Choose music for one,
        // which the next lines answer.
        assertNull(open.getStringExtra("FILE_PATH"));
        ActivityEditRingtone editor = Robolectric.buildActivity(ActivityEditRingtone.class, open).setup().get();

        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals("PICK_MUSIC", pick.getStringExtra("command"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("musicPath", path));
        SeekBar start = editor.findViewById(R.id.sb_start);
        SeekBar end = editor.findViewById(R.id.sb_end);
        // The end bar's max is the length in milliseconds. 128000 bytes read as 16-bit stereo
        // frames are 32000 frames, four seconds at 8000 Hz, so 4000. Loading runs off the main
        // thread, and progress set before the max arrives would be clamped to the old max.
        waitFor(() -> end.getMax() == 4000);
        start.setProgress(1000);
        end.setProgress(3000);
        // At 32000 bytes per second, 1000 to 3000 ms is bytes 32000 up to 96000.
        byte[] expected = Arrays.copyOfRange(song, 8000 * 4, 3 * 8000 * 4);

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener can run on the thread writing the track while waitFor reads on the test
        // thread, so both sides lock on played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.writeBytes(data);
            }
        });
        editor.findViewById(R.id.btn_play).performClick();
        waitFor(() -> {
            synchronized (played) {
                return Arrays.equals(played.toByteArray(), expected);
            }
        });

        save(editor, "Cut", 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "Cut.wav");
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The header follows the standard 44-byte PCM WAV layout. RIFF size is 36 plus the data
        // bytes, and the fmt chunk is 16 bytes: format 1, 2 channels, 8000 Hz, 32000 bytes per
        // second, 4-byte frames of 16 bits. The data chunk and its length follow.
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(36 + expected.length, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        assertEquals(16, wav.getInt(16));
        assertEquals(1, wav.getShort(20));
        assertEquals(2, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        assertEquals(8000 * 4, wav.getInt(28));
        assertEquals(4, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4));
        assertEquals(expected.length, wav.getInt(40));
        assertArrayEquals(expected, Arrays.copyOfRange(wav.array(), 44, wav.capacity()));

        // The first insert the resolver saw is the saved file's row, flagged as alarm and not
        // ringtone, as spinner position 1 chose.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // A successful save ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void recordingFromChooseMusicOpensInEditor() throws Exception {
        byte[] voice = new byte[20000];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i * 13);
        AtomicInteger given = new AtomicInteger();
        // The source hands out voice in the sizes the recorder asks for, and given counts what has
        // gone out.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Once voice is used up n is 0, so later reads add nothing and given stops at
                // 20000.
                int n = Math.min(size, voice.length - given.get());
                System.arraycopy(voice, given.get(), data, offset, n);
                given.addAndGet(n);
                return n;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The editor picks through Choose music, whose Record item opens a recording editor.
        ActivityEditRingtone picker = Robolectric.buildActivity(ActivityEditRingtone.class).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        ActivityChooseMusic choose = Robolectric.buildActivity(ActivityChooseMusic.class, pick).setup().get();
        shadowOf(choose).clickMenuItem(R.id.action_record);
        Intent record = shadowOf(choose).getNextStartedActivity();
        ActivityEditRingtone editor = Robolectric.buildActivity(ActivityEditRingtone.class, record).setup().get();
        editor.findViewById(R.id.btn_record).performClick();
        // The first click starts recording, this waits until all 20000 bytes were read, and the
        // second click stops it.
        waitFor(() -> given.get() == voice.length);
        editor.findViewById(R.id.btn_record).performClick();

        save(editor, "Voice", 3);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Voice.wav");
        byte[] wav = Files.readAllBytes(file.toPath());
        // Past the 44-byte header, the saved file holds exactly the recorded bytes.
        assertArrayEquals(voice, Arrays.copyOfRange(wav, 44, wav.length));

        // The shadow extractor answers only for paths given a track, so the saved file is
        // registered with its bytes as 44100 Hz mono raw audio before the picker loads it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 1), voice);
        // Results are passed back by hand along the chain: editor to Choose music, which finishes
        // on back press and hands its own result to the first editor.
        shadowOf(choose).receiveResult(record, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        choose.onBackPressed();
        assertTrue(choose.isFinishing());
        shadowOf(picker).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        SeekBar end = picker.findViewById(R.id.sb_end);
        // 20000 bytes as 16-bit mono are 10000 frames, about 226.8 ms at 44100 Hz, hence 227.
        waitFor(() -> end.getMax() == 227);
        // The returned recording shows under its name without the .wav extension, and the picking
        // editor stays open.
        assertEquals("Voice", ((TextView) picker.findViewById(R.id.tv_file_name)).getText().toString());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void savesOnlyWithStoragePermission() throws Exception {
        String path = "/sdcard/Music/tune.mp3";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), new byte[16000]);
        Intent intent = new Intent(app, ActivityEditRingtone.class).putExtra("FILE_PATH", path);
        ActivityEditRingtone editor = Robolectric.buildActivity(ActivityEditRingtone.class, intent).setup().get();
        // 16000 bytes as 16-bit mono at 8000 Hz are one second, so the max reaches 1000 once
        // loading ends.
        waitFor(() -> ((SeekBar) editor.findViewById(R.id.sb_end)).getMax() == 1000);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Tune.wav");

        // No permission was granted in this test, so the dialog's save leads to the permission
        // screen instead of a file.
        save(editor, "Tune", 3);
        answerStorageRequest(editor, PackageManager.PERMISSION_DENIED);
        assertEquals("Saving needs the storage permission.", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertFalse(editor.isFinishing());

        // A grant answered later still saves under the type chosen in the dialog.
        save(editor, "Tune", 3);
        answerStorageRequest(editor, PackageManager.PERMISSION_GRANTED);
        assertTrue(file.exists());
        assertTrue(editor.isFinishing());
    }

    /** Answers the platform's permission screen that the editor opened. */
    private static void answerStorageRequest(Activity editor, int answer) {
        // The request goes out as an activity started for result, carrying the asked permission
        // names.
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        // As on a device: after a plain denial (not "don't ask again") the platform offers a rationale;
        // KPermissions reports a denial with no rationale as permanent, which the editor doesn't handle.
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(names[0],
                answer == PackageManager.PERMISSION_DENIED);
        // The reply mirrors the platform's, with the names and one result per name.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        // Idling delivers the permission callback the editor reacts to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity editor, String name, int type) {
        editor.findViewById(R.id.btn_save).performClick();
        // Clicking save opened this dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        // Idling runs the spinner's posted selection callback before the name is entered and
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // work posted from background threads runs. The final assertion fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
