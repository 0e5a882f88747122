/*
 * Plain holder for one audio track's name, artist, duration, file path, album id and file type,
 * all kept as strings.
 */
package com.selmetec.name.ringtone.maker.model;

public class SongInfo {

    public String mSongsName;
    public String mArtistName;
    public String mFileType;
    public String mAlbumId;
    public String mDuration;
    public String mPath;


    /**
     * Values are stored as given, with no parsing, so the duration keeps whatever text form the
     * caller supplies.
     */
    public SongInfo(String mCovertType,String arSongsName, String arArtistName, String arDuration, String arTitle, String arPath, String arAlbumId, String arFileType) {

        mSongsName = arSongsName;
        mArtistName = arArtistName;
        mDuration = arDuration;
        mPath = arPath;
        mAlbumId = arAlbumId;
        mFileType = arFileType;

    }
}
