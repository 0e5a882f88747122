/*
 * Audio reaches the editor in one of three ways chosen in onCreate: a file path extra is decoded,
 * a missing extra opens the music picker first, and "record" enables microphone capture. Each way
 * ends in setSource, which replaces pcm and title and resets both bars to the whole length.
 * sampleRate and channels describe pcm and are read by selection, play and wavHeader, so decode
 * and stopRecording set them before setSource. Play and save both cut through selection; saving
 * goes through SaveFileDialog, the storage permission, a WAV write and a MediaStore insert, then
 * returns the file as this screen's result.
 */
package com.selmetec.name.ringtone.maker.views;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.Ringdroid.MediaUtils;
import com.selmetec.name.ringtone.maker.dialogs.SaveFileDialog;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kotlin.Unit;

/**
 * Cuts a part of a song or of a new recording and saves it as a WAV file. The audio is held in
 * memory as 16-bit PCM; the two seek bars hold the start and end of the selection in milliseconds.
 */
public class ActivityEditRingtone extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the picker; onActivityResult treats any result as the answer to it.
     */
    private static final int PICK_MUSIC = 1;
    /**
     * Recording format is 44100 Hz, mono, 16-bit, so one second is 88200 bytes.
     */
    private static final int RECORD_RATE = 44100;

    // Indexed by the type SaveFileDialog sends: 0 music, 1 alarm, 2 notification, 3 ringtone.
    private static final String[] FOLDERS = {Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_RINGTONES};
    /**
     * Same order as FOLDERS; save marks the flag of its type true and the other three false.
     */
    private static final String[] FLAGS = {MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_RINGTONE};

    /**
     * Empty until audio is set, so selection gives no bytes and play and save refuse.
     */
    private byte[] pcm = new byte[0];
    /**
     * Start out matching the recording format; decode overwrites both when the decoder reports its
     * output format.
     */
    private int sampleRate = RECORD_RATE;
    private int channels = 1;
    /**
     * Passed to SaveFileDialog; set from the file name without extension, or to "Recording".
     */
    private String title = "";

    private SeekBar startBar;
    private SeekBar endBar;
    private Button recordButton;
    private AudioTrack player;
    private Thread recorder;
    /**
     * Volatile so the capture thread sees the stop request made on the UI thread.
     */
    private volatile boolean recording;
    /**
     * Written only by the capture thread and read after stopRecording has joined it.
     */
    private ByteArrayOutputStream captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ringtone);
        // BaseActivity.onCreate, run just above, creates adLoader when it is missing, so it is set
        // here.
        AdsManager.adLoader.showNativeAd(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        startBar = findViewById(R.id.sb_start);
        endBar = findViewById(R.id.sb_end);
        recordButton = findViewById(R.id.btn_record);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        recordButton.setOnClickListener(v -> onRecordClicked());
        findViewById(R.id.btn_play).setOnClickListener(v -> play());
        findViewById(R.id.btn_save).setOnClickListener(v -> askFileName());

        String path = getIntent().getStringExtra("FILE_PATH");
        if (path == null) {
            // With no path the picker opens with command PICK_MUSIC, and its answer arrives in
            // onActivityResult.
            Intent intent = new Intent(this, ActivityChooseMusic.class);
            intent.putExtra("command", "PICK_MUSIC");
            startActivityForResult(intent, PICK_MUSIC);
        } else if (path.equals("record")) {
            // Nothing is decoded here; audio appears only once a recording is stopped.
            recordButton.setVisibility(View.VISIBLE);
        } else {
            load(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only request is the music pick. Leaving the list without a choice leaves the editor.
        if (resultCode == Activity.RESULT_OK && data != null) {
            load(data.getStringExtra("musicPath"));
        } else {
            finish();
        }
    }

    /**
     * Decodes the file on a worker thread, then shows it. Rate and channel count come from the
     * decoder's output format.
     */
    private void load(final String path) {
        // Drops the last extension only: "song.mp3" gives "song", "a.b.mp3" gives "a.b", and a
        // name without a dot stays whole.
        final String fileTitle = new File(path).getName().replaceFirst("\\.[^.]*$", "");
        // Decoding runs off the UI thread; both the result and the failure message go back through
        // runOnUiThread, and any exception closes the screen.
        new Thread(() -> {
            try {
                byte[] decoded = decode(path);
                runOnUiThread(() -> setSource(decoded, fileTitle));
            } catch (Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(this, "This file can not be read.", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }).start();
    }

    private byte[] decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // Audio files hold their sound in the first track. A file with none throws here.
        MediaFormat format = extractor.getTrackFormat(0);
        extractor.selectTrack(0);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (true) {
            if (!inputDone) {
                // Waits up to 10 ms (10000 µs) for a free input buffer; when none is free the loop
                // goes on to drain output.
                int in = codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative size means the extractor has no more samples, so an empty buffer
                    // with the end-of-stream flag is queued once and input stops.
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int index = codec.dequeueOutputBuffer(info, 10000);
            // The format change comes before decoded data, so rate and channels are set before any
            // bytes are used. Other negative codes, such as try-again-later, just loop again.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = codec.getOutputFormat();
                sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } else if (index >= 0) {
                byte[] chunk = new byte[info.size];
                codec.getOutputBuffer(index).get(chunk);
                out.writeBytes(chunk);
                codec.releaseOutputBuffer(index, false);
                // The loop ends only when the decoder returns the buffer carrying the
                // end-of-stream flag.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        codec.stop();
        codec.release();
        extractor.release();
        return out.toByteArray();
    }

    /** Shows new audio with the whole of it selected. */
    private void setSource(byte[] data, String sourceTitle) {
        pcm = data;
        title = sourceTitle;
        // Rounded up, so an end at the far right keeps the last samples.
        int length = (int) ((pcm.length / (2L * channels) * 1000 + sampleRate - 1) / sampleRate);
        ((TextView) findViewById(R.id.tv_file_name)).setText(title);
        ((TextView) findViewById(R.id.tv_length)).setText(
                getString(R.string.edit_length, MediaUtils.formatDuration(this, length / 1000)));
        // The maxima are set before the progress so neither value is clipped to an old maximum.
        startBar.setMax(length);
        endBar.setMax(length);
        startBar.setProgress(0);
        endBar.setProgress(length);
        showTimes();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The end never goes before the start: a start past it pushes it along, and an end moved
        // before it stops at the start.
        if (seekBar == startBar && progress > endBar.getProgress()) {
            // This call re-enters the method for endBar, where the end now equals the start, so no
            // further change follows.
            endBar.setProgress(progress);
        } else if (seekBar == endBar && progress < startBar.getProgress()) {
            endBar.setProgress(startBar.getProgress());
        }
        showTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    private void showTimes() {
        ((TextView) findViewById(R.id.tv_start)).setText(getString(R.string.edit_start,
                MediaUtils.formatDuration(this, startBar.getProgress() / 1000)));
        ((TextView) findViewById(R.id.tv_end)).setText(getString(R.string.edit_end,
                MediaUtils.formatDuration(this, endBar.getProgress() / 1000)));
    }

    /** The PCM bytes between the start and the end, cut on whole frames. */
    private byte[] selection() {
        int frame = 2 * channels;
        // Milliseconds become frames, then bytes: 1500 ms at 44100 Hz stereo is 66150 frames,
        // 264600 bytes. Multiplying by the frame size last keeps both offsets on frame boundaries,
        // and the clamp covers a rounded-up length that passes the data.
        int from = (int) Math.min((long) startBar.getProgress() * sampleRate / 1000 * frame, pcm.length);
        int to = (int) Math.min((long) endBar.getProgress() * sampleRate / 1000 * frame, pcm.length);
        return Arrays.copyOfRange(pcm, from, to);
    }

    private void onRecordClicked() {
        // The same button starts and stops a recording.
        if (recording) {
            stopRecording();
            return;
        }
        withPermission(Manifest.permission.RECORD_AUDIO, this::startRecording,
                "Recording needs the microphone permission.");
    }

    /** Runs the action once the permission is granted; a denial only shows the message. */
    private void withPermission(String permission, Runnable action, String deniedMessage) {
        com.fondesa.kpermissions.request.PermissionRequest request = com.fondesa.kpermissions.extension.ActivityExtensionsKt.permissionsBuilder(this, permission).build();
        com.fondesa.kpermissions.extension.PermissionRequestExtensionsKt.listeners(request, listeners -> {
            listeners.onAccepted(granted -> {
                action.run();
                return Unit.INSTANCE;
            });
            listeners.onDenied(denied -> {
                Toast.makeText(getBaseContext(), deniedMessage, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // Sends the request; the action or the message runs from the listener callbacks once an
        // answer comes.
        request.send();
    }

    private void startRecording() {
        stopPlayback();
        // At least 4096 bytes, which also covers a negative error value from getMinBufferSize.
        int size = Math.max(AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final byte[] buffer = new byte[size];
        captured = new ByteArrayOutputStream();
        // Set before the thread starts so its loop runs; the recorder is stopped and released on
        // that thread after the flag clears.
        recording = true;
        recordButton.setText(R.string.edit_stop);
        audioRecord.startRecording();
        recorder = new Thread(() -> {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    captured.write(buffer, 0, read);
                }
            }
            audioRecord.stop();
            audioRecord.release();
        });
        recorder.start();
    }

    private void stopRecording() {
        recording = false;
        try {
            // Waiting for the thread makes captured hold every byte read before it is turned into
            // an array.
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordButton.setText(R.string.edit_record);
        // A decoded file may have changed rate and channels, and setSource computes the length
        // from them.
        sampleRate = RECORD_RATE;
        channels = 1;
        setSource(captured.toByteArray(), "Recording");
    }

    /** Plays the selection; a new Play starts it again from the start. */
    private void play() {
        // Stops any earlier track so only one plays.
        stopPlayback();
        final byte[] part = selection();
        if (part.length == 0) {
            Toast.makeText(this, "Nothing selected to play.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any channel count other than one is played as stereo.
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
        player = track;
        track.play();
        // In stream mode write blocks until the data is queued, so it runs on its own thread.
        new Thread(() -> track.write(part, 0, part.length)).start();
    }

    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void askFileName() {
        if (recording || selection().length == 0) {
            Toast.makeText(this, "Select a part to save first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // SaveFileDialog's answer arrives on the main thread: obj holds the typed name and arg1
        // the type index into FOLDERS and FLAGS.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            // The message is recycled once handled, so its values are kept for a later grant.
            String name = message.obj.toString().trim();
            int type = message.arg1;
            withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> save(name, type),
                    "Saving needs the storage permission.");
            return true;
        });
        new SaveFileDialog(this, getResources(), title, Message.obtain(handler)).show();
    }

    /** Writes the selection as name.wav into the public folder of the type, and lists it. */
    private void save(String name, int type) {
        // The name was trimmed in the handler, so a name of spaces only is refused too.
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter a file name.", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] part = selection();
        File folder = new File(new d.d.a.a(this).b(FOLDERS[type]));
        folder.mkdirs();
        // An existing file of the same name is overwritten.
        File file = new File(folder, name + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(part.length));
            out.write(part);
        } catch (IOException e) {
            Toast.makeText(this, "The file could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
        for (int i = 0; i < FLAGS.length; i++) {
            // Type 3, for example, sets IS_RINGTONE true and IS_MUSIC, IS_ALARM and
            // IS_NOTIFICATION false.
            values.put(FLAGS[i], i == type);
        }
        Uri uri = getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        Toast.makeText(this, "Saved " + file.getName(), Toast.LENGTH_SHORT).show();
        // The path goes under "musicPath" too, so an editor that picked through Choose music
        // loads the new recording.
        setResult(Activity.RESULT_OK, new Intent().setData(uri).putExtra("musicPath", file.getAbsolutePath()));
        finish();
    }

    private byte[] wavHeader(int dataLength) {
        // A 44-byte PCM WAV header, little-endian as WAV requires.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8 (36 header bytes after it plus the data); for
        // 44100 Hz mono the byte rate is 88200 and the block size 2.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII))
                .putInt(dataLength);
        return header.array();
    }

    /**
     * Passes finish as the callback of the ad helper; without an adLoader nothing happens and the
     * screen stays open.
     */
    private void finishWithAd() {
        AdsManager.AdLoader adLoader = AdsManager.adLoader;
        if (adLoader != null) {
            adLoader.showInterstitialOnBack(this, () -> finish());
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAd();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithAd();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The capture thread ends by itself and releases the recorder.
        recording = false;
        // Releases any playing track so it does not outlive the screen.
        stopPlayback();
    }
}
