/*
 * Assigns a song to one contact through the song popup, the contacts permission request and a
 * searchable contacts dialog. It then reads the contacts table to check that only that contact got
 * the song's uri. One provider class serves both the media and the contacts authorities, filled
 * with two songs and three contacts before the screen is built.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneTest {

    @Test
    public void assignToContactSetsOnlyThatContactsRingtone() throws Exception {
        Application app = FlowSteps.setUp();
        Robolectric.setupContentProvider(SongsAndContactsProvider.class, MediaStore.AUTHORITY);
        // The same provider class under the contacts authority receives contact queries and the
        // ringtone update.
        Robolectric.setupContentProvider(SongsAndContactsProvider.class, ContactsContract.AUTHORITY);
        SongsAndContactsProvider.addSong("Guitar Loop", "Ann");
        File bell = SongsAndContactsProvider.addSong("Morning Bell", "Ben");
        SongsAndContactsProvider.addContact(1, "Alice", "555 0101");
        SongsAndContactsProvider.addContact(2, "Bob", "555 0202");
        SongsAndContactsProvider.addContact(3, "Carol", "555 0303");

        ActivityChooseMusic screen = Robolectric.buildActivity(ActivityChooseMusic.class).setup().get();
        // Row 1 is Morning Bell, the song whose uri should end up on Bob.
        FlowSteps.tapRow(screen.findViewById(R.id.recycler_view), 1, R.id.overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.popup_song_assign_to_contact));
        // The screen's own request asks for writing too, which the update needs.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] contactsAccess = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        assertArrayEquals(contactsAccess, asked.requestedPermissions);
        // Robolectric only records the request, so the test grants the permissions itself and
        // replays the answer; 0 is PERMISSION_GRANTED for both.
        shadowOf(app).grantPermissions(contactsAccess);
        screen.onRequestPermissionsResult(asked.requestCode, contactsAccess, new int[]{0, 0});
        // Idling lets the screen open the contacts dialog once access is granted.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView contacts = dialog.findViewById(R.id.rv_contacts);
        assertEquals(3, contacts.getAdapter().getItemCount());
        EditText search = dialog.findViewById(R.id.et_search_contact);
        // Matching ignores case, so aLI finds Alice alone.
        search.setText("aLI");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contacts.getAdapter().getItemCount());
        TextView name = contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_contact_name);
        assertEquals("Alice", name.getText().toString());
        // Search matches phone numbers too, so 0202 leaves Bob as row 0.
        search.setText("0202");
        FlowSteps.tapRow(contacts, 0, R.id.btn_set_ringtone);

        // Setting the ringtone closes the dialog and names the contact in the toast.
        assertFalse(dialog.isShowing());
        assertEquals("Ringtone set for Bob", ShadowToast.getTextOfLatestToast());
        String songUri = RingtoneUriHelper.Companion.getAudioUri(app, bell).toString();
        // Sorted by _ID, the rows come back as Alice, Bob, Carol, and only the middle one carries
        // the song's uri.
        Cursor ringtones = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, ContactsContract.Contacts._ID);
        ringtones.moveToFirst();
        assertNull(ringtones.getString(0));
        ringtones.moveToNext();
        assertEquals(songUri, ringtones.getString(0));
        ringtones.moveToNext();
        assertNull(ringtones.getString(0));
        ringtones.close();
    }
}
