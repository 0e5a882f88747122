/*
 * Static helpers around the Android media store and runtime permissions. The two query methods
 * read the same ten columns from the internal or external audio table. Each row becomes a SongInfo
 * tagged with a kind, and any failure is swallowed, returning whatever was collected. Other
 * helpers format durations, convert dp to pixels, build album-art URIs and configure the shared
 * image loader. The permission checks report the current grant and may start a system request,
 * whose answer arrives later in the activity's permission callback under request code 45, 46 or
 * 47.
 */
package com.selmetec.name.ringtone.maker.Ringdroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.model.SongInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

    /**
     * The audio content URIs as strings wrapped in double quotes.
     */
    private static final String INTERNAL_MEDIA_CONTENT_URI = "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"";
    private static final String EXTERNAL_MEDIA_CONTENT_URI = "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"";

    public static ArrayList<SongInfo> queryAudioFilesByPath(Context context, boolean internal, String pathTerm) {
        ArrayList<SongInfo> infoList = new ArrayList<SongInfo>();
        // Column order matters: the loop reads values by position, with 6 to 8 as the ringtone,
        // alarm and notification flags and 9 as the album id.
        final String projection[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, // in msec
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.AlbumColumns.ALBUM_ID
        };

        // No selection, so every row of the table is fetched and path matching happens in Java
        // below.
        String filter = null;
        final Uri baseUri = (internal) ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        try {
            Cursor cursor = context.getContentResolver().query(baseUri, projection, filter, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The flags are tested in order, so a row marked both ringtone and alarm
                        // counts as a ringtone. A null flag column makes equalsIgnoreCase throw
                        // before any assignment, and the empty catch leaves kind at its RINGTONE
                        // default.
                        String kind = FileKind.RINGTONE;
                        try {
                            if (cursor.getString(6).equalsIgnoreCase("1"))
                                kind = FileKind.RINGTONE;
                            else if (cursor.getString(7).equalsIgnoreCase("1"))
                                kind = FileKind.ALARM;
                            else if (cursor.getString(8).equalsIgnoreCase("1"))
                                kind = FileKind.NOTIFICATION;
                            else
                                kind = FileKind.MUSIC;
                        } catch (Exception ex) {
                        }

                        SongInfo info = new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5), cursor.getString(9), kind);

                        // A row without a path is skipped. A null pathTerm throws here, and the
                        // outer catch stops the whole scan.
                        if (info.mPath != null && info.mPath.contains(pathTerm)) infoList.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return infoList;
    }

    /**
     * Appends the album id as the last path segment of the external album-art URI.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Scales by the screen density and truncates toward zero: 10 dp at density 2.75 gives 27.5,
     * returned as 27.
     */
    public static int dpToPx(Context ctx, int dp) {
        Resources r = ctx.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static ArrayList<SongInfo> queryAudioFilesByTitle(Context context, boolean internal, String titleTerm) {
        String filter = null;
        String[] filterArg = null;
        // An empty or null term leaves the selection null, so all rows come back. The term is
        // wrapped in % wildcards for a substring match, and any % or _ inside the term also acts
        // as a wildcard.
        if (titleTerm != null && titleTerm.length() > 0) {
            filter = MediaStore.Audio.Media.TITLE + " LIKE ?";
            filterArg = new String[]{"%" + titleTerm + "%"};
        }
        ArrayList<SongInfo> infoList = new ArrayList<SongInfo>();
        final String projection[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, // in msec
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.AlbumColumns.ALBUM_ID
        };

        final Uri baseUri = (internal) ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        try {
            Cursor cursor = context.getContentResolver().query(baseUri, projection, filter, filterArg, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String kind = FileKind.RINGTONE;
                        try {
                            if (cursor.getString(6).equalsIgnoreCase("1"))
                                kind = FileKind.RINGTONE;
                            else if (cursor.getString(7).equalsIgnoreCase("1"))
                                kind = FileKind.ALARM;
                            else if (cursor.getString(8).equalsIgnoreCase("1"))
                                kind = FileKind.NOTIFICATION;
                            else
                                kind = FileKind.MUSIC;
                        } catch (Exception ex) {
                            // Same precedence as in queryAudioFilesByPath; a null flag column
                            // falls back to RINGTONE.
                            kind = FileKind.RINGTONE;
                        }
                        SongInfo info = new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5), cursor.getString(9), kind);

                        // Unlike the path search, rows are kept even when their path is null.
                        infoList.add(info);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {

        }
        return infoList;
    }

    /**
     * Images shown through the shared loader fall back to default_art while loading, on failure
     * and for an empty URI, and fade in over 500 ms. The Handler binds to the calling thread's
     * Looper, so this must run on a thread that has one, and before the loader displays anything.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_art)
                .showImageOnLoading(R.drawable.default_art)
                .showImageOnFail(R.drawable.default_art)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .handler(new Handler())
                .build();
        // Cached files are named by an MD5 hash of the image URI, and up to 13 threads load images
        // at once.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(13)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Duration is in seconds. 3725 splits into 1 h, 2 min, 5 s and uses the long format; 125 gives
     * 0 h, 2 min, 5 s and the short format. Both formats receive hours, minutes and seconds in
     * that order.
     */
    public static final String formatDuration(final Context context, final long duration) {
        final long hours = duration / 3600;
        final long minutes = (duration - hours * 3600) / 60;
        final long seconds = duration - hours * 3600 - minutes * 60;
        String durationformat =
                context.getResources().getString(hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationformat, hours, minutes, seconds);
    }

    /**
     * Below API 23 this always returns true. Otherwise, without system-settings write access, it
     * shows a non-cancelable dialog and returns false at once, without waiting for the user. OK
     * opens this app's write-settings screen, so callers need to check again after the user
     * returns.
     */
    public static boolean checkWriteSettings(final Activity activity) {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(Settings.System.canWrite(activity))) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.set_ringtone)
                    .setMessage(activity.getString(R.string.write_setting_text))
                    .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .show();
            canWrite = false;
        }
        return canWrite;
    }

    /**
     * Returns false whenever storage read is not granted. With request true it also asks the
     * system under code 45, and the outcome arrives only in the activity's callback.
     */
    public static boolean checkReadStoragePermission(final Activity activity, boolean request) {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        List<String> missingList = new ArrayList<String>();

        if (!hasPermission) {
            missingList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!missingList.isEmpty()) {
            if (request) ActivityCompat
                    .requestPermissions(activity, missingList.toArray(new String[missingList.size()]), 45);
            hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Always requests when missing, using request code 47. The return value reflects the state
     * before the request. Setting a contact's ringtone writes to the contacts, so both are asked.
     */
    public static boolean checkReadContactsPermission(final Activity activity) {
        // True only when both are granted; if either one is missing, both are requested again.
        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                    47);
        }
        return hasPermission;
    }

    /**
     * Requests under code 46 when missing. The false result does not change if the user then
     * grants, so callers must wait for the activity's callback.
     */
    public static boolean checkRecordAudioPermission(final Activity activity) {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    46);
        }
        return hasPermission;
    }


}
