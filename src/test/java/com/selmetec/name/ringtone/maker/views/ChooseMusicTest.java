/*
 * Checks the song list screen against a fake media store. It covers rows and their texts, the fast
 * scroller's letter bubble, the popup's default-sound actions, search filtering, deleting with
 * confirmation, and the pick mode that returns a path. setUp registers SongsAndContactsProvider
 * for the media authority and adds three songs, keeping two of their files for later checks. Each
 * test builds the screen afresh, and find walks a view tree to reach the search box.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.FastScroller;
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseMusicTest {

    private Application app;
    /**
     * Files returned by addSong, kept so tests can compare default-sound uris and check deletion
     * on disk.
     */
    private File guitar;
    private File bell;

    @Before
    public void setUp() throws IOException {
        app = FlowSteps.setUp();
        // From here on, queries on MediaStore.AUTHORITY reach SongsAndContactsProvider, so the
        // screen lists only the songs added below.
        Robolectric.setupContentProvider(SongsAndContactsProvider.class, MediaStore.AUTHORITY);
        guitar = SongsAndContactsProvider.addSong("Guitar Loop", "Ann");
        bell = SongsAndContactsProvider.addSong("Morning Bell", "Ben");
        SongsAndContactsProvider.addSong("Ocean Waves", "Cid");
    }

    @Test
    public void listsScrollsSearchesAndDeletes() {
        ActivityChooseMusic screen = Robolectric.buildActivity(ActivityChooseMusic.class).setup().get();
        // Idling delivers the loaded rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is Guitar Loop and row 1 Morning Bell, which the other tests rely on when they tap
        // row 1.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Guitar Loop", ((TextView) row.findViewById(R.id.song_name)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.artist_name)).getText().toString());
        assertEquals("2:05", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());

        // Holding the scroller's bottom end shows the last song's first letter in the bubble.
        FastScroller scroller = screen.findViewById(R.id.fast_scroller);
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                scroller.getWidth() - 1, scroller.getHeight() - 1, 0));
        // The bubble is the scroller's first child; O is the first letter of Ocean Waves, the last
        // row.
        assertEquals("O", ((TextView) scroller.getChildAt(0)).getText().toString());

        // A plain song is music: it offers, and becomes, the default ringtone.
        FlowSteps.tapRow(list, 0, R.id.overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.popup_song_set_default_notification).isVisible());
        MenuItem setRingtone = popup.getMenu().findItem(R.id.popup_song_set_default_ringtone);
        assertTrue(setRingtone.isVisible());
        // The popup's listener is called directly with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(setRingtone);
        // The default ringtone now points at the content uri RingtoneUriHelper gives for the
        // song's file.
        assertEquals(RingtoneUriHelper.Companion.getAudioUri(app, guitar),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());

        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        // With submit false, the text change alone filters the list, leaving only Morning Bell.
        search.setQuery("bell", false);
        assertEquals(1, list.getAdapter().getItemCount());

        FlowSteps.tapRow(list, 0, R.id.overflow);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.popup_song_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_music), shadowOf(confirm).getTitle().toString());
        // Confirming deletes the song; idling lets the work posted after the deletion finish.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(bell.exists());
        assertTrue(guitar.exists());
        Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null);
        // The provider row goes with the file, leaving two songs.
        assertEquals(2, songs.getCount());
        songs.close();
        // The filtered list is now empty. Clearing the query brings back the two remaining songs,
        // and the empty label stays hidden because the full list has rows.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_ringtone).getVisibility());
    }

    @Test
    public void alarmSoundBecomesTheDefaultThatWasTapped() {
        ContentValues alarm = new ContentValues();
        // With Morning Bell marked as an alarm, the ringtone action is still offered, and it sets
        // the ringtone but not the notification.
        alarm.put(MediaStore.Audio.Media.IS_ALARM, "1");
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alarm,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{"Morning Bell"});
        ActivityChooseMusic screen = Robolectric.buildActivity(ActivityChooseMusic.class).setup().get();
        FlowSteps.tapRow(screen.findViewById(R.id.recycler_view), 1, R.id.overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem setRingtone = popup.getMenu().findItem(R.id.popup_song_set_default_ringtone);
        assertTrue(setRingtone.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(setRingtone);
        assertEquals(RingtoneUriHelper.Companion.getAudioUri(app, bell),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void pickModeReturnsTappedSongsPath() {
        Intent intent = new Intent(app, ActivityChooseMusic.class).putExtra("command", "PICK_MUSIC");
        ActivityChooseMusic screen = Robolectric.buildActivity(ActivityChooseMusic.class, intent).setup().get();
        // In PICK_MUSIC mode, a tap on the row's card ends the screen with the file path as its
        // result.
        FlowSteps.tapRow(screen.findViewById(R.id.recycler_view), 1, R.id.card_create);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(bell.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("musicPath"));
    }

    /**
     * Depth-first search that returns the first view of the type, the start view included, or null
     * when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition stops the walk at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
