/*
 * Lists audio files from shared storage and lets the user search them, edit, delete, record,
 * assign one to a contact, or set one as the default ringtone or notification sound. onCreate
 * first checks the storage state, then either loads the songs or shows a permission panel until
 * read access is granted. The row popup stores its position in selectedPosition, which the delete
 * confirmation and the contacts permission callback read later. When launched with command
 * PICK_MUSIC or PICK_BG_MUSIC, choosing a song returns its path as the result; otherwise choosing
 * opens the editor. Going back and choosing a song both wait for an interstitial ad first.
 */
package com.selmetec.name.ringtone.maker.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.MenuItemCompat;

import com.selmetec.name.ringtone.maker.BaseActivity;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.Ringdroid.FileKind;
import com.selmetec.name.ringtone.maker.Ringdroid.MediaUtils;
import com.selmetec.name.ringtone.maker.adapters.SongsAdapter;
import com.selmetec.name.ringtone.maker.dialogs.ContactBookDialog;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;
import com.selmetec.name.ringtone.maker.helpers.FastScroller;
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper;
import com.selmetec.name.ringtone.maker.model.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityChooseMusic extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;
    /**
     * Row position stored by showPopupMenu; onDeleted and the contacts permission callback read it
     * after the popup has closed, so it must be set before either runs.
     */
    int selectedPosition;
    private RecyclerView recyclerView;
    private SongsAdapter adapter;
    /**
     * Backing list handed to the adapter; loading and searching refill this same list in place
     * instead of replacing it.
     */
    private ArrayList<SongInfo> songList;
    private Context context;
    private FastScroller fastScroller;
    private LinearLayout permissionLayout;
    private Button allowButton;
    /**
     * Empty unless the launching intent carries a command extra; any value other than the two pick
     * commands makes a chosen song open the editor.
     */
    private String command = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        // The three checks run in order: read-only, then shared, then anything other than mounted.
        // Each shows a dialog whose OK finishes the activity, and returns before any layout is
        // set.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // We can read the media, but we can't write it.
            showErrorDialog(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (state.equals(Environment.MEDIA_SHARED)) {
            // The media directory is on USB storage and is not available for use on the device.
            showErrorDialog(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            // We can't read or write the media
            showErrorDialog(getResources().getText(R.string.no_sdcard));
            return;
        }
        // Only reached when storage is mounted read-write.
        Intent intent = getIntent();
        if (intent.hasExtra("command")) {
            command = intent.getStringExtra("command");
        }
        setContentView(R.layout.activity_choose_media);
        permissionLayout = findViewById(R.id.permission_message_layout);
        allowButton = findViewById(R.id.button_allow);

        AdsManager.adLoader.showNativeAd(this);
        songList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_view);
        fastScroller = findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        adapter = new SongsAdapter(this, songList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        MediaUtils.initImageLoader(context);

        allowButton.setOnClickListener(view -> requestStoragePermission(view));

        // Without read access, the list and scroller stay hidden behind the permission panel. Case
        // 45 of onRequestPermissionsResult reveals them once access is granted.
        if (MediaUtils.checkReadStoragePermission(this, false)) {
            loadSongs();
        } else {
            fastScroller.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes only after the interstitial's callback runs.
        finishWithAd();
    }

    private void finishWithAd() {
        AdsManager.adLoader.showInterstitialOnBack(this, () -> closeActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_options, menu);
        // Search is shown only once read access is granted; invalidateOptionsMenu after the grant
        // reruns this method so the item appears.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        boolean isStoragePermissionGranted = MediaUtils.checkReadStoragePermission(this, false);
        if (isStoragePermissionGranted) {
            menu.findItem(R.id.menu_search).setVisible(true);
        } else {
            menu.findItem(R.id.menu_search).setVisible(false);
        }
        // Keeps the field expanded but drops its focus, so it is visible on open without taking
        // input.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the record item is handled here; returning false passes every other item on to
        // default handling.
        if (menuItem.getItemId() != R.id.action_record) {
            return false;
        }
        // When audio recording access is missing, case 46 of onRequestPermissionsResult opens the
        // recorder once it is granted.
        if (MediaUtils.checkRecordAudioPermission(this)) {
            openRecorder();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change re-queries by title and refills the list in place; returning false
        // leaves any further handling to the view.
        songList.clear();
        songList.addAll(MediaUtils.queryAudioFilesByTitle(getApplicationContext(), false, newText));
        adapter.setSongs(songList);
        return false;
    }

    public void showPopupMenu(View view, int position) {
        // Stored because the delete confirmation and the contacts permission callback run after
        // this method returns.
        selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(item -> onPopupItemSelected(position, item));
        popupMenu.inflate(R.menu.popup_song);
        // RINGTONE rows hide the notification item, NOTIFICATION rows hide the ringtone and
        // contact items, and MUSIC rows hide the notification item. Any other type, such as ALARM,
        // keeps every item.
        if (!songList.get(position).mFileType.equalsIgnoreCase(FileKind.RINGTONE)) {
            if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.NOTIFICATION)) {
                popupMenu.getMenu().findItem(R.id.popup_song_set_default_ringtone).setVisible(false);
                popupMenu.getMenu().findItem(R.id.popup_song_assign_to_contact).setVisible(false);
            } else if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.MUSIC)) {
                popupMenu.getMenu().findItem(R.id.popup_song_set_default_notification).setVisible(false);
            }
        } else {
            popupMenu.getMenu().findItem(R.id.popup_song_set_default_notification).setVisible(false);
        }

        popupMenu.show();
    }

    private boolean onPopupItemSelected(int position, MenuItem menuItem) {
        // Returns false for every item, whether or not an action ran.
        switch (menuItem.getItemId()) {
            case R.id.popup_song_assign_to_contact:
                // When contacts access is missing, case 47 of onRequestPermissionsResult opens the
                // dialog once it is granted, using selectedPosition.
                if (MediaUtils.checkReadContactsPermission(this)) {
                    canAssignToContact(position);
                }
                break;
            case R.id.popup_song_delete:
                confirmDelete(position);
                break;
            case R.id.popup_song_edit:
                openEditor(position);
                break;
            case R.id.popup_song_set_default_notification:
            // Both items call the same method. The ringtone item always sets the ringtone; the
            // notification item follows the file type.
            case R.id.popup_song_set_default_ringtone:
                setAsDefaultSound(position, menuItem.getItemId() == R.id.popup_song_set_default_ringtone);
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canAssignToContact(int position) {
        // Hands the file path to the contact dialog; the result is always true.
        new ContactBookDialog(this, songList.get(position).mPath).show();
        return true;
    }

    private void loadSongs() {
        // Appends to whatever the list already holds; on the first load from onCreate the list is
        // still empty.
        songList.addAll(MediaUtils.queryAudioFilesByTitle(getApplicationContext(), false, null));
        adapter.setSongs(songList);
        TextView view = findViewById(R.id.tv_no_ringtone);
        // The empty message shows only when the query found nothing.
        if (songList.size() == 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void confirmDelete(int position) {
        int subResId;
        // The message depends on whether the artist equals the app's artist_name text. The title
        // depends on the file type, with a generic audio title for any type not listed.
        if (songList.get(position).mArtistName.equals(getResources().getText(R.string.artist_name))) {
            subResId = R.string.confirm_delete_ringdroid;
        } else {
            subResId = R.string.confirm_delete_non_ringdroid;
        }
        CharSequence message = getResources().getText(subResId);
        CharSequence message1;
        if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.RINGTONE)) {
            message1 = getResources().getText(R.string.delete_ringtone);
        } else if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.ALARM)) {
            message1 = getResources().getText(R.string.delete_alarm);
        } else if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.NOTIFICATION)) {
            message1 = getResources().getText(R.string.delete_notification);
        } else if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.MUSIC)) {
            message1 = getResources().getText(R.string.delete_music);
        } else {
            message1 = getResources().getText(R.string.delete_audio);
        }
        new AlertDialog.Builder(this)
                .setTitle(message1)
                .setMessage(message)
                .setPositiveButton(R.string.delete_ok_button, (dialog, which) -> deleteSelected(dialog, which))
                .setNegativeButton(R.string.delete_cancel_button, (dialog, which) -> {
                })
                .setCancelable(true)
                .show();
    }

    private void deleteSelected(DialogInterface dialog, int which) {
        onDeleted();
    }

    private void onDeleted() {
        // The popup kept the position in selectedPosition before the confirmation.
        SongInfo song = songList.get(selectedPosition);
        // The file is removed, then its MediaStore row is matched by path. The list entry is
        // dropped whatever either call returns.
        new File(song.mPath).delete();
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{song.mPath});
        // Removes by index, so the stored position must still point at the same song as when the
        // popup opened.
        songList.remove(selectedPosition);
        adapter.setSongs(songList);
    }

    private void openEditor(int position) {
        Intent editIntent = new Intent(context, ActivityEditRingtone.class);
        // The editor reads the song's path from FILE_PATH; openRecorder uses the same key with the
        // value "record".
        editIntent.putExtra("FILE_PATH", songList.get(position).mPath);
        startActivity(editIntent);
    }

    public void returnSongWithAd(int position) {
        // The result is sent, or the editor opened, only after the interstitial's callback runs.
        AdsManager.adLoader.showInterstitial(this, () -> returnSelectedMusic(position));
    }

    private void returnSelectedMusic(int position) {
        Intent resultIntent;
        // Both pick commands, matched ignoring case, build the same result: the song path under
        // musicPath with RESULT_OK, then finish. Any other command, including the empty default,
        // opens the editor and keeps this activity open.
        if (command.equalsIgnoreCase("PICK_MUSIC")) {
            resultIntent = new Intent();
        } else if (command.equalsIgnoreCase("PICK_BG_MUSIC")) {
            resultIntent = new Intent();
        } else {
            openEditor(position);
            return;
        }
        resultIntent.putExtra("musicPath", songList.get(position).mPath);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void setAsDefaultSound(int position, boolean asRingtone) {
        // Without write-settings access nothing is changed and no toast is shown.
        if (!MediaUtils.checkWriteSettings(this)) {
            return;
        }
        Toast toast;
        // The ringtone item, RINGTONE and MUSIC files set the default ringtone. Otherwise
        // notification, alarm and any other type become the default notification sound.
        if (asRingtone || songList.get(position).mFileType.equalsIgnoreCase(FileKind.RINGTONE)) {
            // The Uri comes from RingtoneUriHelper, which may insert a MediaStore row for the
            // path, or return null when the file no longer exists.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                    RingtoneUriHelper.Companion.getAudioUri(this, new File(songList.get(position).mPath)));
            toast = Toast.makeText(ActivityChooseMusic.this,
                    R.string.default_ringtone_success_message,
                    Toast.LENGTH_SHORT);
        } else if (songList.get(position).mFileType.equalsIgnoreCase(FileKind.MUSIC)) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                    RingtoneUriHelper.Companion.getAudioUri(this, new File(songList.get(position).mPath)));
            toast = Toast.makeText(ActivityChooseMusic.this,
                    R.string.default_ringtone_success_message,
                    Toast.LENGTH_SHORT);
        } else {
            // Example: an ALARM file chosen through the notification item has asRingtone false and
            // is neither RINGTONE nor MUSIC, so it lands here and becomes the default notification
            // sound.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION,
                    RingtoneUriHelper.Companion.getAudioUri(this, new File(songList.get(position).mPath)));
            toast = Toast.makeText(
                    ActivityChooseMusic.this,
                    R.string.default_notification_success_message,
                    Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the recorder started by openRecorder; its data becomes this
        // activity's result, but this activity does not finish here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 45, 46 and 47 handle read storage, record audio and read contacts access, each
        // following the same pattern.
        switch (requestCode) {
            case 45: {
                // The entry is seeded with PERMISSION_GRANTED, so get never returns null when
                // unboxed. An empty grantResults, as when the request is
                // interrupted, changes nothing.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // permissions and grantResults are read together by index, so an entry
                    // reported as denied overwrites the seeded grant.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Loads the songs and shows the list, scroller and search item in place of
                        // the permission panel.
                        loadSongs();
                        fastScroller.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        invalidateOptionsMenu();
                    }
                }
                break;
            }
            case 46: {
                Map<String, Integer> perms = new HashMap<>();
                // Seeded as granted, as in case 45, so the unboxing below always has a value.
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // Opens the recorder that onOptionsItemSelected could not open without
                        // access.
                        openRecorder();
                    }
                }
                break;
            }
            case 47: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        // Uses selectedPosition, because the popup's own position is gone by the
                        // time the grant arrives.
                        canAssignToContact(selectedPosition);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    private void requestStoragePermission(View view) {
        MediaUtils.checkReadStoragePermission(this, true);
    }

    private void openRecorder() {
        try {
            // Opens the editor in record mode through the FILE_PATH value "record", with request
            // code 1 so onActivityResult passes its result on.
            Intent soundRecorderDialog = new Intent(this, ActivityEditRingtone.class);
            soundRecorderDialog.putExtra("FILE_PATH", "record");
            // If starting fails, the exception is dropped and nothing is shown to the user.
            startActivityForResult(soundRecorderDialog, 1);
        } catch (Exception exception) {
        }
    }

    private void showErrorDialog(CharSequence message) {
        // Not cancelable, so OK is the only way out, and OK finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, (dialog, which) -> onErrorDismiss(dialog, which))
                .setCancelable(false)
                .show();
    }

    private void onErrorDismiss(DialogInterface dialog, int which) {
        finish();
    }
}
