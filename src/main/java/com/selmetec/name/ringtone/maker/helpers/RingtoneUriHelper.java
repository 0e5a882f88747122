/*
 * Turns a file path into a MediaStore audio content Uri. It looks the absolute path up in the
 * external audio table and builds the Uri from the matching row id. If no row matches but the file
 * exists on disk, it inserts a new row carrying only the path and returns the Uri that insert
 * gives back.
 */
package com.selmetec.name.ringtone.maker.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class RingtoneUriHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final Uri getAudioUri(Context context, File audioPath) {
            String filePath = audioPath.getAbsolutePath();
            // Matches rows whose DATA column equals the absolute path, asking only for the _ID
            // column.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used; for an id of 42 the result is the external
                // audio Uri with "42" appended as a path segment.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                // The cursor is closed on both branches before any further provider call.
                if (cursor != null) {
                    cursor.close();
                }
                if (audioPath.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // No row and no file on disk gives null.
                    return null;
                }
            }
        }
    }
}
