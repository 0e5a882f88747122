/*
 * Shows the phone's contacts in a list the user can narrow by typing, and writes one contact's
 * custom ringtone. onCreate fills the shared ItemHolder list through loadContacts and only then
 * builds the ContactAdapter with this dialog, so the list is full before the adapter first reads
 * it. setContactRingtone is public and takes a ContactInfo from that list; it turns ringtonePath
 * into a media URI, finds the contact's id again from its name and number, and updates that
 * contact's row.
 */
package com.selmetec.name.ringtone.maker.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.adapters.ContactAdapter;
import com.selmetec.name.ringtone.maker.helpers.ItemHolder;
import com.selmetec.name.ringtone.maker.helpers.RingtoneUriHelper;
import com.selmetec.name.ringtone.maker.model.ContactInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the phone's contacts with a search field. Choosing one gives that contact the dialog's
 * audio file as its ringtone.
 */
public final class ContactBookDialog extends Dialog {

    /**
     * Path of the audio file given at construction; it is read only when a contact is chosen.
     */
    private final String ringtonePath;
    private ContactAdapter adapter;

    public ContactBookDialog(Context context, String ringtonePath) {
        super(context);
        this.ringtonePath = ringtonePath;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_contact_book);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        loadContacts();
        adapter = new ContactAdapter(this, getContext());
        RecyclerView recyclerView = findViewById(R.id.rv_contacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        ((EditText) findViewById(R.id.et_search_contact)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit, so the list is filtered by the full current text, and
                // clearing the field passes an empty string.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Refills the shared ItemHolder list, which the adapter reads. Rows without a name are left
     * out.
     */
    private void loadContacts() {
        ArrayList<ContactInfo> items = ItemHolder.Companion.getItems();
        items.clear();
        // Phone rows are one per number, so a contact with two numbers is listed twice, sorted by
        // name.
        Cursor cursor = getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                Phone.DISPLAY_NAME + " != ?", new String[]{""}, Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ContactInfo contact = new ContactInfo();
            contact.mContactName = cursor.getString(0);
            contact.mContactNumber = cursor.getString(1);
            // Each row gets the next hue around the colour wheel.
            contact.mColor = Color.HSVToColor(new float[]{(items.size() * 47) % 360, 0.5f, 0.9f});
            items.add(contact);
        }
        cursor.close();
    }

    /**
     * The contact is found again by its name and number, and its custom ringtone set to the media
     * URI of this dialog's file.
     */
    public void setContactRingtone(ContactInfo contact) {
        Uri ringtoneUri = RingtoneUriHelper.Companion.getAudioUri(getContext(), new File(ringtonePath));
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID},
                Phone.DISPLAY_NAME + "=? AND " + Phone.NUMBER + "=?",
                new String[]{contact.mContactName, contact.mContactNumber}, null);
        if (cursor != null) {
            // When several contacts share the name and number, only the contact of the first row
            // is updated.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, String.valueOf(ringtoneUri));
                resolver.update(ContactsContract.Contacts.CONTENT_URI, values,
                        ContactsContract.Contacts._ID + "=?", new String[]{cursor.getString(0)});
            }
            cursor.close();
        }
        // The message and the dismiss run whether or not a matching contact row was found.
        Toast.makeText(getContext(), "Ringtone set for " + contact.mContactName, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
