/*
 * Previews a spoken text or an already saved ringtone file, lets the user save the speech as an
 * audio file, and sets that file as the default ringtone, notification or alarm sound, or as a
 * contact's tone. onCreate builds the utterance from intent extras (name parts, a quote or
 * recorded text) or, with a "savedRingtone" path, prepares a MediaPlayer instead. The TextToSpeech
 * engine is created last and gets its language in onInit. onClick sends most buttons through an
 * AdsManager interstitial, then on to requestStoragePermission (which asks for a file name and
 * calls saveRingtone) or to requestWriteSettingsAndSet. ringtoneSaved and ringtonePath are the
 * shared state that the later set-as actions read.
 */
package com.selmetec.name.ringtone.maker.views

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.speech.tts.TextToSpeech.OnInitListener
import android.speech.tts.UtteranceProgressListener
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selmetec.name.ringtone.maker.BaseActivity
import com.selmetec.name.ringtone.maker.MyApplication
import com.selmetec.name.ringtone.maker.R
import com.selmetec.name.ringtone.maker.dialogs.ContactBookDialog
import com.selmetec.name.ringtone.maker.dialogs.FileNameDialog
import com.selmetec.name.ringtone.maker.helpers.AdsManager
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper
import com.fondesa.kpermissions.extension.listeners
import com.fondesa.kpermissions.extension.permissionsBuilder
import java.io.File
import java.io.FileNotFoundException
import java.util.Random

/**
 * The activity is its own click listener for every button and its own TextToSpeech init listener,
 * so the views and the engine it registers in onCreate call back into onClick and onInit.
 */
class ActivityPreview : BaseActivity(), View.OnClickListener, OnInitListener {
    /**
     * Becomes true once synthesis has been queued, or when the screen opens with a saved ringtone.
     * While true, saving skips the file-name dialog.
     */
    private var ringtoneSaved = false
    /**
     * Set only for the "savedRingtone" extra. It makes the speak button play the prepared player
     * instead of speaking the utterance.
     */
    private var playingSavedRingtone = false
    private var speech: TextToSpeech? = null
    private var player: MediaPlayer? = null
    /**
     * Request code passed with the runtime WRITE_SETTINGS request below API 23.
     */
    private val WRITE_REQUEST_CODE = 1001
    private var prefix = ""
    private var name = ""
    private var postfix = ""
    private var language = "English"
    private var recordText = ""
    /**
     * Text that is spoken and synthesized. It stays empty unless name and postfix are both
     * non-empty or a quote or recorded text arrives, and later extras in onCreate override earlier
     * ones.
     */
    private var utterance = ""
    /**
     * Full path of the synthesized or passed-in file. Every set-as action builds its URI from this
     * value.
     */
    private var ringtonePath = ""
    private var quoteText = ""

    /**
     * finish runs only from the ad's completion callback, so leaving the screen waits until the
     * interstitial completes.
     */
    private fun showExitAd(){
        AdsManager.adLoader?.showInterstitialOnBack(this, object : AdsManager.AdCompletionListener {
            override fun onComplete() {
                finish()
            }
        })
    }

    /**
     * Asks for storage read and write access. On a first save it prompts for a file name; once
     * saved, it either reveals the set-as options (setAsRingtone true) or only reports that the
     * file already exists.
     */
    private fun requestStoragePermission(setAsRingtone: Boolean){
        val request = permissionsBuilder(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).build()
        request.listeners {
            onAccepted { permissions ->
                if (!ringtoneSaved) {
                    // The suggestion starts from prefix and name and is replaced by recorded text,
                    // then by quote text. Each is cut to 15 characters, so the quote "Life is what
                    // happens" becomes "Life is what ha".
                    var suggestedName = "${prefix}_${name}"
                    if (recordText.isNotEmpty()) suggestedName = recordText.substring(0, kotlin.math.min(15, recordText.length))
                    if (quoteText.isNotEmpty()) suggestedName = quoteText.substring(0, kotlin.math.min(15, quoteText.length))
                    FileNameDialog(this@ActivityPreview, suggestedName, object : FileNameDialog.FileNameListener {
                        override fun onFileNameChosen(fileName: String) {
                            // Dots and spaces turn into underscores and a random 0–999 suffix is
                            // added, so "My tone.v2" becomes something like "My_tone_v2_417.m4a".
                            // The suffix makes clashes between repeated names less likely but does
                            // not rule them out.
                            var name = fileName.replace(".", "_").replace(" ", "_")
                            name = "${name}_${Random().nextInt(1000)}.m4a"
                            saveRingtone(setAsRingtone, name)
                        }
                    }).show()
                } else {
                    // The empty file name is never used here, because saveRingtone skips its
                    // synthesis block when ringtoneSaved is true.
                    if (setAsRingtone) saveRingtone(true, "") else Toast.makeText(baseContext, "Ringtone already saved to your phone.", Toast.LENGTH_LONG).show()
                }
            }
            onDenied { permStatus -> Toast.makeText(baseContext, "You should grand permissions to load contacts", Toast.LENGTH_LONG).show() }
        }
        request.send()
    }

    /**
     * Queues asynchronous synthesis of the utterance into a file and marks the ringtone saved.
     * When setAsRingtone is set it also reveals the set-as options.
     */
    private fun saveRingtone(setAsRingtone: Boolean, file_name: String) {
        if (!ringtoneSaved) {
            val map = HashMap<String, String>()
            // Only the pre-Lollipop overload reads this map, which carries the utterance text as
            // the utterance ID.
            map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = utterance

            // The folder follows the source: recorded text wins over a quote, and anything else
            // counts as a name ringtone.
            val appDirectoryName = if (recordText.isNotEmpty()) "Recorded Ringtone" else if (quoteText.isNotEmpty()) "Quote Ringtone" else "Name Ringtone"
            val rootPath = d.d.a.a(this).b(Environment.DIRECTORY_MUSIC)
            // Files go under a "Ringtone Maker" folder below rootPath, split into one subfolder
            // per source.
            val filePath = "$rootPath/Ringtone Maker/$appDirectoryName"

            val f = File(filePath)
            // Creates the whole missing folder chain, so the engine can write the file straight
            // into it.
            if (!f.exists()) f.mkdirs()

            ringtonePath = "$filePath/$file_name"
            // Once set, later calls skip synthesis and only reveal the set-as options. That is why
            // the already-saved branch can pass an empty file name. A failed synthesis clears it.
            ringtoneSaved = true
            // Captured here so the callback registers the path from this call even if ringtonePath
            // changes later.
            val path = ringtonePath
            // The engine writes the file in the background. It is reported and registered, with
            // its real size, only once written.
            val listener = object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {}
                // The engine calls onDone on its own thread, so the toast and the MediaStore
                // insert are moved to the UI thread. The row is titled with the file name and
                // given a duration of 0.
                override fun onDone(utteranceId: String?) = runOnUiThread {
                    Toast.makeText(this@ActivityPreview, "Ringtone saved successfully.", Toast.LENGTH_SHORT).show()
                    insertIntoMediaStore(path, file_name, 0)
                }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = runOnUiThread {
                    ringtoneSaved = false
                    Toast.makeText(this@ActivityPreview, "Failed to save ringtone, Please try again", Toast.LENGTH_SHORT).show()
                }
            }
            // The listener is set before synthesis starts so that callbacks for this job reach it.
            speech!!.setOnUtteranceProgressListener(listener)
            // API 21 and later take a File and use file_name as the utterance ID. Older versions
            // take a path string and get their ID from the map.
            val queued = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speech!!.synthesizeToFile(utterance, null, File(ringtonePath), file_name)
            } else {
                speech!!.synthesizeToFile(utterance, map, ringtonePath)
            }
            // If the job cannot be queued, onError is called directly. It clears ringtoneSaved and
            // shows the failure toast, so the next tap can retry.
            if (queued != TextToSpeech.SUCCESS) listener.onError(file_name)
        }

        // The options appear at once, before the background write has finished.
        if (setAsRingtone) {
            val llSetAsOptions = findViewById<LinearLayout>(R.id.ll_set_as_options)
            llSetAsOptions.visibility = View.VISIBLE
        }
    }

    // Changing the default sounds needs the write-settings permission first.
    private fun requestWriteSettingsAndSet(view: View) {
        // From API 23 on, WRITE_SETTINGS is granted on a system settings screen and checked with
        // Settings.System.canWrite. Below that it goes through the ordinary permission check.
        var canWriteSettings = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(applicationContext)
        } else {
            val permissionCheck = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_SETTINGS)
            canWriteSettings = permissionCheck == PackageManager.PERMISSION_GRANTED
        }

        // Without access, the app's write-settings page opens or a permission request is made. The
        // tapped action is not carried out in this call.
        if (!canWriteSettings) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:${packageName}")
                    startActivity(intent)
                }
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_SETTINGS), WRITE_REQUEST_CODE)
            }
        } else {
            // Matching is by identity against findViewById for each id, which works because
            // onClick passes the views found by those same ids.
            if (view === findViewById<View>(R.id.rl_set_as_ringtone)) {
                // A set-as tap reaches this point after the interstitial in onClick, so
                // showInterstitial is called twice on its way to setting the sound.
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        // Writes the URI that RingtoneUriHelper returns for the file at
                        // ringtonePath as the system default ringtone.
                        RingtoneManager.setActualDefaultRingtoneUri(
                            this@ActivityPreview,
                            RingtoneManager.TYPE_RINGTONE,
                            (RingtoneUriHelper.Companion as RingtoneUriHelper.Companion).getAudioUri(this@ActivityPreview, File(ringtonePath))
                        )
                        Toast.makeText(this@ActivityPreview, "Successfully set as Ringtone.", Toast.LENGTH_SHORT).show()
                    }
                }) ?: return
            } else if (view === findViewById<View>(R.id.rl_set_as_contact)) {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        // The contact route needs contact read and write access before the chooser
                        // dialog gets the file path. A denial closes the activity.
                        val contactsRequest = this@ActivityPreview.permissionsBuilder(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS).build()
                        contactsRequest.listeners {
                            onAccepted { permissions -> ContactBookDialog(this@ActivityPreview, ringtonePath).show() }
                            onDenied { permStatus ->
                                Toast.makeText(baseContext, "You should grand permissions to load contacts", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        }
                        contactsRequest.send()
                    }
                }) ?: return
            } else if (view === findViewById<View>(R.id.rl_set_as_notification)) {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        RingtoneManager.setActualDefaultRingtoneUri(
                            this@ActivityPreview,
                            RingtoneManager.TYPE_NOTIFICATION,
                            (RingtoneUriHelper.Companion as RingtoneUriHelper.Companion).getAudioUri(this@ActivityPreview, File(ringtonePath))
                        )
                        Toast.makeText(this@ActivityPreview, "Successfully set as Notification.", Toast.LENGTH_SHORT).show()
                    }
                }) ?: return
            } else if (view === findViewById<View>(R.id.rl_set_as_alarm)) {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        RingtoneManager.setActualDefaultRingtoneUri(
                            this@ActivityPreview,
                            RingtoneManager.TYPE_ALARM,
                            (RingtoneUriHelper.Companion as RingtoneUriHelper.Companion).getAudioUri(this@ActivityPreview, File(ringtonePath))
                        )
                        Toast.makeText(this@ActivityPreview, "Successfully set as Alarm.", Toast.LENGTH_SHORT).show()
                    }
                }) ?: return
            }
        }
    }

    /**
     * Registers the written file as a ringtone-only audio entry in MediaStore and returns the new
     * row's URI as the activity result.
     */
    private fun insertIntoMediaStore(path: String, title: String, duration: Int) {
        val size = File(path).length()
        // The MIME type is picked by extension. Names built in requestStoragePermission always end
        // in ".m4a", so saves from this screen get "audio/mp4".
        val mimeType = if (path.endsWith(".m4a")) "audio/mp4" else if (path.endsWith(".wav")) "audio/3gpp" else "audio/mpeg"
        val artist = resources.getText(R.string.artist_name).toString()

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, path)
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.MediaColumns.SIZE, size)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        values.put(MediaStore.Audio.Media.ARTIST, artist)
        values.put(MediaStore.Audio.Media.DURATION, duration)
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
        values.put(MediaStore.Audio.Media.IS_ALARM, false)
        values.put(MediaStore.Audio.Media.IS_MUSIC, false)
        // getContentUriForPath picks the audio table for the given path, and the insert uses the
        // absolute path stored in the DATA column.
        val uri = MediaStore.Audio.Media.getContentUriForPath(path)
        val newUri = contentResolver.insert(uri!!, values)
        setResult(Activity.RESULT_OK, Intent().setData(newUri))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The back button goes through the same ad-then-finish path as the Up arrow.
     */
    override fun onBackPressed() = showExitAd()

    /**
     * The speak button is handled first and returns early. The other buttons are matched by
     * identity in the when block.
     */
    override fun onClick(view: View) {
        if (view === findViewById<View>(R.id.ivSpeak)) {
            if (playingSavedRingtone) {
                // The player is started only when it is not already playing, so repeated taps do
                // not overlap. After onPause it resumes from where it stopped.
                if (!player!!.isPlaying) player!!.start()
            } else {
                // QUEUE_FLUSH drops any speech still queued, so each tap restarts the utterance
                // from the beginning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) speech!!.speak(utterance, TextToSpeech.QUEUE_FLUSH, null, null)
                else speech!!.speak(utterance, TextToSpeech.QUEUE_FLUSH, null)
            }
            return
        }
        when {
            // Save-only shows an ad first, then requests storage with setAsRingtone false, so the
            // set-as options stay hidden.
            view === findViewById<View>(R.id.rl_save_ringtone) -> {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        requestStoragePermission(false)
                    }
                }) ?: return
            }
            // Save-and-show skips the ad and requests storage with setAsRingtone true, which
            // reveals the set-as options.
            view === findViewById<View>(R.id.rlSaveAndShowOptions) -> {
                requestStoragePermission(true)
            }
            // The set-as buttons become reachable only after ll_set_as_options is shown by
            // saveRingtone.
            view === findViewById<View>(R.id.rl_set_as_ringtone) -> {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        requestWriteSettingsAndSet(findViewById(R.id.rl_set_as_ringtone))
                    }
                }) ?: return
            }
            view === findViewById<View>(R.id.rl_set_as_contact) -> {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        requestWriteSettingsAndSet(findViewById(R.id.rl_set_as_contact))
                    }
                }) ?: return
            }
            view === findViewById<View>(R.id.rl_set_as_notification) -> {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        requestWriteSettingsAndSet(findViewById(R.id.rl_set_as_notification))
                    }
                }) ?: return
            }
            view === findViewById<View>(R.id.rl_set_as_alarm) -> {
                AdsManager.adLoader?.showInterstitial(this, object : AdsManager.AdCompletionListener {
                    override fun onComplete() {
                        requestWriteSettingsAndSet(findViewById(R.id.rl_set_as_alarm))
                    }
                }) ?: return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // The native ad is shown with a non-null assertion on adLoader, unlike the safe calls used
        // elsewhere.
        AdsManager.adLoader!!.showNativeAd(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val intent = intent
        if(intent.hasExtra("prefix")) prefix = intent.getStringExtra("prefix")!!
        if (intent.hasExtra("name")) name = intent.getStringExtra("name")!!
        if (intent.hasExtra("postfix")) postfix = intent.getStringExtra("postfix")!!
        if (intent.hasExtra("language")) language = intent.getStringExtra("language")!!
        if (intent.hasExtra("recordText")) recordText = intent.getStringExtra("recordText")!!

        // Both name and postfix must be present. For example, prefix "Hey", name "Sam" and postfix
        // "please pick up" give "Hey Sam, please pick up".
        if (name.isNotEmpty() && postfix.isNotEmpty()) {
            utterance = "$prefix $name, $postfix"
            val tvFinalRingtone = findViewById<TextView>(R.id.tv_final_ringtone)
            tvFinalRingtone.text = utterance
        }

        // With a saved file, the save button is hidden and a MediaPlayer is prepared synchronously
        // from the path. A missing file produces its own failure message.
        if (intent.hasExtra("savedRingtone")) {
            ringtoneSaved = true
            playingSavedRingtone = true
            ringtonePath = intent.getStringExtra("savedRingtone")!!

            val tvFinalRingtone = findViewById<TextView>(R.id.tv_final_ringtone)
            tvFinalRingtone.text = ringtonePath

            val rlSaveRingtone = findViewById<RelativeLayout>(R.id.rl_save_ringtone)
            rlSaveRingtone.visibility = View.GONE

            val viewSeparator = findViewById<View>(R.id.view_separator)
            viewSeparator.visibility = View.GONE

            var isPlayerPrepared = false
            var exceptionMessage = "Failed to play ringtone, Please try again"
            try {
                player = MediaPlayer()
                player!!.setDataSource(ringtonePath)
                player!!.prepare()
                isPlayerPrepared = true
            } catch (e: FileNotFoundException) {
                exceptionMessage = "Ringtone Not Found."
            } catch (e: Exception) {}

            if (!isPlayerPrepared) Toast.makeText(this, exceptionMessage, Toast.LENGTH_SHORT).show()
        }

        // A quote replaces any name utterance. The language extra is then required, since it is
        // read with a non-null assertion.
        if (intent.hasExtra("quoteText")) {
            quoteText = intent.getStringExtra("quoteText")!!
            utterance = quoteText
            language = intent.getStringExtra("language")!!

            val tvFinalRingtone = findViewById<TextView>(R.id.tv_final_ringtone)
            tvFinalRingtone.text = utterance
        }
        // Recorded text is read again here and wins over a quote, because this block runs after
        // the quote block.
        if (intent.hasExtra("recordText")) {
            recordText = intent.getStringExtra("recordText")!!
            utterance = recordText
            language = intent.getStringExtra("language")!!

            val tvFinalRingtone = findViewById<TextView>(R.id.tv_final_ringtone)
            tvFinalRingtone.text = utterance
        }

        // The engine is created only after language has its final value, because onInit reads it.
        speech = TextToSpeech(this, this)

        val llSetAsOptions = findViewById<LinearLayout>(R.id.ll_set_as_options)
        // The options start hidden and appear only after a save requested with setAsRingtone true.
        llSetAsOptions.visibility = View.GONE

        findViewById<ImageView>(R.id.ivSpeak).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_save_ringtone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSaveAndShowOptions).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_set_as_ringtone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_set_as_contact).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_set_as_notification).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_set_as_alarm).setOnClickListener(this)
    }

    override fun onDestroy() {
        // stop halts any speech or synthesis in progress, and shutdown then frees the engine.
        if (speech != null) {
            speech!!.stop()
            speech!!.shutdown()
        }
        // Frees the native player made for a saved ringtone.
        player?.release()
        super.onDestroy()
    }

    /**
     * Sets the voice from the language name through MyApplication.getLocale. An unsupported
     * language only shows a toast, and later speak calls are still made.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = speech!!.setLanguage(MyApplication.getLocale(language))
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                Toast.makeText(this, "This Language is not supported", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow goes through the same ad-then-finish path as the back button.
        if (item.itemId == android.R.id.home) {
            showExitAd()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback when the screen leaves the foreground. The player is kept, so a later
        // speak tap resumes it.
        if (player != null) player!!.pause()
    }
}
