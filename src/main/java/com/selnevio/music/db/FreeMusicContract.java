/*
 * Names the content URI and column keys of the favourites table, so the reads and writes in
 * FavouriteResolverHelper all use the same strings.
 */
package com.selnevio.music.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 定义provider
 */

public class FreeMusicContract {
    public static final String AUTHORITY = "com.freemusic.download.topmp3downloader";

    public static final class FavouriteTable implements BaseColumns {
        public static final String TABLE_NAME = "myFavouriteTable";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String COLUMN_SONG_ID = "songId";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_TRACK = "track";
        public static final String COLUMN_YEAR = "year";
        public static final String COLUMN_DURATION = "duration";
        /**
         * Holds the song's file path; lookups by path, deletes by path and the cache's path set
         * all key on this column.
         */
        public static final String COLUMN_DATA = "_data";
        public static final String COLUMN_ALBUM = "album";
        public static final String COLUMN_ARTIST_ID = "artist_id";
        public static final String COLUMN_ARTIST = "artist";
    }

}
