/*
 * Checks the saved-ringtones screen, whose view pager holds four tabs of lists. Files are written
 * into FlowSteps.folder for their kind and inserted into the fake media store before the screen
 * starts. The tests then walk the pages, open a row in the preview and play it, use the popup to
 * edit or set a default sound, and follow an empty page's label to its creation screen. start must
 * run before show or view, since it stores the pager both use.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.selmetec.name.ringtone.maker.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CreatedRingtonesTest {

    private Application app;
    /**
     * Set by start and read by show and view.
     */
    private ViewPager pager;

    @Before
    public void setUp() {
        app = FlowSteps.setUp();
        Robolectric.setupContentProvider(SongsAndContactsProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void eachTabListsItsRingtonesThatPreviewEditAndSetDefault() throws Exception {
        File name = save("Name Ringtone");
        // The row expected first on each of the four pages; page 3 lists every saved file and
        // starts with the name ringtone.
        File[] first = {name, save("Quote Ringtone"), save("Recorded Ringtone"), name};
        // The third page is looked up by rv_quote_ringtone, the same id as the second page's list,
        // each inside its own fragment's view.
        int[] lists = {R.id.rv_name_ringtone, R.id.rv_quote_ringtone, R.id.rv_quote_ringtone, R.id.rv_name_ringtone};
        ActivityCreatedRingtones screen = start();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        for (int page = 0; page < 4; page++) {
            show(page);
            for (int tab = 0; tab < 4; tab++) {
                int color = ((TextView) tabs.getTabAt(tab).getCustomView()).getCurrentTextColor();
                // Only the selected tab's custom text view is yellow.
                assertEquals(tab == page, color == screen.getColor(R.color.yellow));
            }
            RecyclerView list = view(page, lists[page]);
            // Each kind's page shows its single file, while page 3 shows all three.
            assertEquals(page == 3 ? 3 : 1, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(first[page].getName(), ((TextView) row.findViewById(R.id.song_name)).getText().toString());
        }

        show(0);
        FlowSteps.tapRow(view(0, R.id.rv_name_ringtone), 0, R.id.card_create);
        // Gives the shadow player a 900 ms length for the file, so preparing it in the preview
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name.getPath()), new ShadowMediaPlayer.MediaInfo(900, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the preview creates so its state can be checked after the preview is
        // destroyed.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ActivityController<ActivityPreview> opened = FlowSteps.open(screen, ActivityPreview.class);
        ActivityPreview preview = opened.get();
        assertEquals(name.getPath(), ((TextView) preview.findViewById(R.id.tv_final_ringtone)).getText().toString());
        preview.findViewById(R.id.ivSpeak).performClick();
        assertTrue(player[0].isPlaying());
        // Destroying the preview puts its player in END, so it was released.
        opened.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        FlowSteps.tapRow(view(0, R.id.rv_name_ringtone), 0, R.id.overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        choose(popup, R.id.popup_song_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityEditRingtone.class.getName(), edit.getComponent().getClassName());
        assertEquals(name.getPath(), edit.getStringExtra("FILE_PATH"));
        // The same popup is reused. The expected uri ends in /1, the row of the first file
        // inserted in this test.
        choose(popup, R.id.popup_song_set_default_ringtone);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1",
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals(screen.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSoundOffersAndBecomesTheDefaultNotification() throws Exception {
        save("Name Ringtone");
        ContentValues flags = new ContentValues();
        flags.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        flags.put(MediaStore.Audio.Media.IS_ALARM, false);
        flags.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        // A null selection updates every row, here the single saved file, into a notification-only
        // sound.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, flags, null, null);
        ActivityCreatedRingtones screen = start();
        FlowSteps.tapRow(view(0, R.id.rv_name_ringtone), 0, R.id.overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // For a notification sound, the ringtone action is hidden and the notification one is
        // offered; using it leaves the default ringtone unset.
        assertFalse(popup.getMenu().findItem(R.id.popup_song_set_default_ringtone).isVisible());
        choose(popup, R.id.popup_song_set_default_notification);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1",
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION).toString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertEquals(screen.getString(R.string.default_notification_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTabsLabelOpensItsCreationScreen() {
        ActivityCreatedRingtones screen = start();
        show(2);
        // With nothing saved, the third page shows its empty label, which opens the recording
        // screen and ends this one.
        View label = view(2, R.id.tv_no_ringtone);
        assertEquals(View.VISIBLE, label.getVisibility());
        label.performClick();
        assertEquals(ActivityRecordRingtone.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private ActivityCreatedRingtones start() {
        ActivityCreatedRingtones screen = Robolectric.buildActivity(ActivityCreatedRingtones.class).setup().get();
        pager = screen.findViewById(R.id.viewPager);
        return screen;
    }

    private static void choose(PopupMenu popup, int id) {
        // Calls the menu's listener as a tap would, then idles so the posted toast and activity
        // start happen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(int page) {
        pager.setCurrentItem(page);
        // Idling lets the pager attach the page's fragment and recolor the tabs before views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int page, int id) {
        // requireView throws while a page's fragment has no view, so callers show the page first.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).requireView().findViewById(id);
    }

    /** Puts a file where the preview saves that kind, with the media store row it inserts. */
    private File save(String kind) throws Exception {
        // The name is the kind's first letter plus _tone_7.m4a, e.g. N_tone_7.m4a for Name
        // Ringtone; the contents are 16 zero bytes.
        File file = new File(FlowSteps.folder(kind), kind.charAt(0) + "_tone_7.m4a");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[16]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, file.getName());
        // Every inserted row is marked a ringtone, which the notification test then overrides.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }
}
