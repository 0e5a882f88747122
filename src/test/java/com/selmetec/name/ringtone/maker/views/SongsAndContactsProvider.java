/*
 * Backs tests that need songs and contacts: addSong and addContact insert through the
 * application's content resolver, so their rows reach this provider when it is registered for
 * those authorities. Every query, insert, update and delete maps its URI to a table and passes the
 * app's selection, arguments and sort order to SQLite unchanged. Queries on the internal volume
 * are answered with empty cursors.
 */
package com.selmetec.name.ringtone.maker.views;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the device's media store (authority "media") and contacts (authority
 * "com.android.contacts") for tests: each kind of row is a table in an in-memory database, and
 * the app's selections run on it as written.
 */
public class SongsAndContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Puts an audio file in the Music folder and its row in the media store. */
    static File addSong(String title, String artist) throws IOException {
        // The file has to exist on disk as well as in the store, in case the app checks the path
        // it lists.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                title + ".mp3");
        file.getParentFile().mkdirs();
        // Sixteen zero bytes give the file a nonzero length; the content is not real audio.
        Files.write(file.toPath(), new byte[16]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // 125000 ms, a song of two minutes five seconds.
        values.put(MediaStore.Audio.Media.DURATION, "125000");
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // All three flags start at "0", so the song begins unmarked as ringtone, alarm or
        // notification.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, "0");
        values.put(MediaStore.Audio.Media.IS_ALARM, "0");
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, "0");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Adds a contact with one phone number. */
    static void addContact(long id, String name, String number) {
        ContentValues contact = new ContentValues();
        // The id is given, so it becomes the primary key; inserting the same id twice makes SQLite
        // refuse the row and insert returns -1.
        contact.put(ContactsContract.Contacts._ID, id);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        // The phone row links to the contact through contact_id, the same id as above.
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so all rows are lost when the provider is
        // created again.
        db = SQLiteDatabase.create(null);
        // Column names match the media store's, e.g. _data is MediaStore's DATA, so the app's
        // projections and selections work as written.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, duration TEXT,"
                + " album TEXT, _data TEXT, is_ringtone TEXT, is_alarm TEXT, is_notification TEXT, album_id TEXT)");
        // data1 is the column behind Phone.NUMBER, and display_name and contact_id match the Phone
        // constants used in addContact.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
        // Contacts hold only an id and custom_ringtone; a query or update naming any other contact
        // column fails in SQLite.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, custom_ringtone TEXT)");
        return true;
    }

    /** .../audio/media is "audio"; contacts' data/phones is "data" and contacts is "contacts". */
    private static String table(Uri uri) {
        return uri.getAuthority().equals("media") ? "audio" : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The internal volume holds only the system's own sounds: none here.
        if (uri.getPathSegments().get(0).equals("internal")) return new MatrixCursor(projection);
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 for a refused row, which then becomes the URI's last segment.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
