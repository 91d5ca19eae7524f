/*
 * Sends asynchronous requests against the favourites content URI and turns their completions into
 * calls on a single OnQueryFavouriteListListener. Callers set the listener first, then start one
 * of the query, insert or delete requests. Each completion is routed by its token to the matching
 * handler here, which builds the result and forwards it. Query completions are read row by row
 * into FavouriteSong objects before they reach the listener. The listener is read only when a
 * completion arrives, so replacing it while a request is pending sends that result to the new
 * listener.
 */
package com.selnevio.music.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.wcc.framework.log.NLog;

import java.util.ArrayList;

/**
 * 收藏操作ContentResolverHelper
 */

public class FavouriteResolverHelper extends ContentResolverHelper {
    public static final String TAG = "FavouriteResolverHelper";

    /**
     * One listener serves every request this helper starts; while it is null, completions are
     * dropped.
     */
    private FavouriteResolverHelper.OnQueryFavouriteListListener listener;

    public FavouriteResolverHelper(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    public void handleQueryComplete(int token, Object cookie, Cursor cursor) {
        // Both query tokens share the same row mapping, since both select whole rows from the same
        // table.
        switch (token) {
            case TOKEN_QUERY:
            case TOKEN_QUERY_BY_PATHS:
                // The list is created before the try so the listener always gets one: empty when
                // the cursor is null or has no rows, and holding only the rows read so far if a
                // column lookup or read throws.
                ArrayList<FavouriteSong> favourites = new ArrayList<>();
                try {
                    // moveToFirst returns false on an empty cursor, so the do-while body runs only
                    // when at least one row exists.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex(FreeMusicContract.FavouriteTable._ID));
                            String songId = cursor.getString(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_SONG_ID));
                            String title = cursor.getString(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_TITLE));
                            int trackNumber = cursor.getInt(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_TRACK));
                            int year = cursor.getInt(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_YEAR));
                            int duration = cursor.getInt(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_DURATION));
                            String path = cursor.getString(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_DATA));
                            String albumName = cursor.getString(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_ALBUM));
                            int artistId = cursor.getInt(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_ARTIST_ID));
                            String artistName = cursor.getString(cursor.getColumnIndex(FreeMusicContract.FavouriteTable.COLUMN_ARTIST));
                            FavouriteSong favouriteSong = new FavouriteSong(id, songId, title, trackNumber, year, duration, path, -1, albumName, artistId, artistName);
                            favourites.add(favouriteSong);
                        }  while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                } finally {
                    // The cursor is closed before the listener runs, so listeners get only the
                    // built list and never the cursor.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (listener != null) {
                        listener.onQueried(favourites);
                    }
                }
                break;
        }
    }

    @Override
    public void handleUpdateComplete(int token, Object cookie, int result) {
        switch (token) {
            // Update completions are forwarded only for TOKEN_UPDATE; none of this helper's own
            // methods starts an update.
            case TOKEN_UPDATE:
                if (listener != null) {
                    listener.onUpdated(result);
                }
                break;
        }
    }

    @Override
    public void handleInsertComplete(int token, Object cookie, Uri uri) {
        switch (token) {
            case TOKEN_INSERT:
                if (listener != null) {
                    listener.onInserted(uri);
                }
                break;
        }
    }

    @Override
    public void handleDeleteComplete(int token, Object cookie, int result) {
        switch (token) {
            // Deletes by row id and by path are reported the same way, as the number of rows
            // removed.
            case TOKEN_DELETE_BY_URI:
            case TOKEN_DELETE_BY_PATH:
                if (listener != null) {
                    listener.onDeleted(result);
                }
        }
    }

    public void queryFavourites() {
        handler.startQuery(TOKEN_QUERY, null, FreeMusicContract.FavouriteTable.CONTENT_URI, null, null, null, null);
    }

    public void queryByPaths(String... paths) {
        // With no paths, no query starts and the listener is never called, so a caller waiting for
        // onQueried gets no reply.
        if (paths.length == 0) {
            return;
        }
        StringBuilder selection = new StringBuilder();
        // Builds one placeholder per path. For three paths, indexes 0 and 1 each add "?, " and the
        // last adds "? )", giving "_data IN ( ?, ?, ? )"; one path gives "_data IN ( ? )".
        selection.append(FreeMusicContract.FavouriteTable.COLUMN_DATA + " IN ( ");
        for (int i = 0; i < paths.length; i++) {
            if (i == paths.length - 1) {
                selection.append("? )");
            } else {
                selection.append("?, ");
            }
        }
        // The paths go in as selection arguments, not spliced into the SQL, so quote characters in
        // a path cannot change the statement.
        String[] values = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            values[i] = String.valueOf(paths[i]);
        }
        handler.startQuery(TOKEN_QUERY_BY_PATHS, null, FreeMusicContract.FavouriteTable.CONTENT_URI, null, selection.toString(), values, null);
    }

    public void insertFavourite(Song favouriteSong) {
        // Copies the song's fields into the matching columns; no _ID is supplied, and the URI of
        // the new row is what reaches onInserted.
        ContentValues values = new ContentValues();
        values.put(FreeMusicContract.FavouriteTable.COLUMN_SONG_ID, favouriteSong.id);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_TITLE, favouriteSong.title);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_TRACK, favouriteSong.trackNumber);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_YEAR, favouriteSong.year);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_DURATION, favouriteSong.duration);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_DATA, favouriteSong.path);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_ALBUM, favouriteSong.albumName);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_ARTIST_ID, favouriteSong.artistId);
        values.put(FreeMusicContract.FavouriteTable.COLUMN_ARTIST, favouriteSong.artistName);
        handler.startInsert(TOKEN_INSERT, null, FreeMusicContract.FavouriteTable.CONTENT_URI, values);
    }

    public void deleteFavourite(long id) {
        // Targets one row by appending the id to the content URI; for example, id 7 gives
        // CONTENT_URI + "/7".
        handler.startDelete(TOKEN_DELETE_BY_URI, null, ContentUris.withAppendedId(FreeMusicContract.FavouriteTable.CONTENT_URI, id), null, null);
    }

    public void deleteFavouriteByPath(String path) {
        // Removes every row whose stored path equals the given path, so duplicate entries for the
        // same file are all deleted.
        handler.startDelete(TOKEN_DELETE_BY_PATH, null, FreeMusicContract.FavouriteTable.CONTENT_URI, FreeMusicContract.FavouriteTable.COLUMN_DATA + "=?", new String[]{path});
    }

    /**
     * 设置监听器
     */
    public void setListener(FavouriteResolverHelper.OnQueryFavouriteListListener listener) {
        this.listener = listener;
    }

    /**
     * 数据库相关操作监听事件
     */
    public interface OnQueryFavouriteListListener {
        void onUpdated(int rows);

        void onInserted(Uri uri);

        void onQueried(ArrayList<FavouriteSong> favourites);

        void onDeleted(int rows);
    }

    /**
     * Empty base so callers override only the callback they need, as FavouriteUtils does.
     */
    public static abstract class QueryFavouriteListListenerImpl implements OnQueryFavouriteListListener {
        @Override
        public void onUpdated(int rows) {
        }

        @Override
        public void onInserted(Uri uri) {
        }

        @Override
        public void onQueried(ArrayList<FavouriteSong> favourites) {
        }

        @Override
        public void onDeleted(int rows) {
        }
    }
}
