package com.selmetec.name.ringtone.maker.Ringdroid;

/**
 * Kinds of audio file, as stored in SongInfo.mFileType and compared ignoring case.
 */
public final class FileKind {
    public static final String RINGTONE = "Ringtone";
    public static final String ALARM = "Alarm";
    public static final String NOTIFICATION = "Notification";
    public static final String MUSIC = "Music";
}
