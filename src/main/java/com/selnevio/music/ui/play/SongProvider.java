/*
 * Queries and changes MediaStore audio rows through a ContentResolver, using static methods only.
 * Changes that touch files also touch the matching rows, so file and row stay in step. The query
 * methods catch RuntimeException and return empty or null; deleteSongs and renameSong let
 * exceptions through to the caller.
 */
package com.selnevio.music.ui.play;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnevio.music.bean.Song;
import com.wcc.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's music through the system media store: lists it, deletes and renames songs (file
 * and row together), and finds album art.
 */
public final class SongProvider {
    private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * The order matters: loadLocalSongs reads columns by index 0 to 9 in exactly this order, so
     * adding or moving an entry means changing those indexes too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST};

    private SongProvider() {
    }

    /**
     * Every music file, by title; empty when there is no context or no media store.
     */
    public static List<Song> loadLocalSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        if (context == null) {
            return songs;
        }
        // Keeps only rows whose IS_MUSIC is not 0, sorted by title; try-with-resources closes the
        // cursor, and a null cursor is simply not closed.
        try (Cursor c = context.getContentResolver().query(AUDIO_URI, PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE)) {
            while (c != null && c.moveToNext()) {
                // The row id is kept as text; the remaining arguments follow PROJECTION's order
                // from TITLE to ARTIST.
                songs.add(new Song(String.valueOf(c.getLong(0)), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getInt(4), c.getString(5), c.getInt(6), c.getString(7), c.getInt(8), c.getString(9)));
            }
        } catch (RuntimeException e) {
            NLog.printStackTrace(e);
        }
        return songs;
    }

    /**
     * Deletes each song's file and its media store row; true when all of them are gone.
     */
    public static boolean deleteSongs(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        boolean deleted = true;
        // Every id is tried even after one fails; the result is the AND of all outcomes.
        for (long id : ids) {
            Uri uri = ContentUris.withAppendedId(AUDIO_URI, id);
            String path = null;
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
            // An id with no row or no path counts as a failure, and its row is left alone.
            if (path == null) {
                deleted = false;
                continue;
            }
            File file = new File(path);
            // A file that is already missing counts as gone, so its stale row is still removed.
            boolean fileGone = !file.exists() || file.delete();
            // Because of the short-circuit, a file that cannot be deleted keeps its row. For
            // example, with ids [5, 7] where 7 has no row, song 5 is still deleted and the result
            // is false.
            deleted &= fileGone && resolver.delete(uri, null, null) > 0;
        }
        return deleted;
    }

    /**
     * Renames the song's file to newName, keeping its folder and extension, and updates its media
     * store row. Returns the new path, "" when a file of that name already exists, or "failed".
     */
    public static String renameSong(Activity activity, String path, String newName, long[] ids) {
        File file = new File(path);
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // For example, "Old Song.mp3" renamed to "New" becomes "New.mp3"; a name without a dot
        // takes newName as it is.
        String newFileName = dot < 0 ? newName : newName + fileName.substring(dot);
        File target = new File(file.getParentFile(), newFileName);
        // Checked before renaming, so an existing file is never overwritten.
        if (target.exists()) {
            return "";
        }
        if (!file.renameTo(target)) {
            return "failed";
        }
        ContentValues values = new ContentValues();
        // The new path, title and display name go to every id given, so all rows for this file
        // point at the renamed file.
        values.put(MediaStore.Audio.Media.DATA, target.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, newName);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileName);
        for (long id : ids) {
            activity.getContentResolver().update(ContentUris.withAppendedId(AUDIO_URI, id), values, null, null);
        }
        return target.getAbsolutePath();
    }

    /**
     * The album's cover path from the media store, or null when it has none.
     */
    public static String getAlbumArt(Context context, int albumId) {
        // Matches the album by _ID; a failed query is logged and returns null, just like an album
        // without art.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                new String[]{String.valueOf(albumId)}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            NLog.printStackTrace(e);
            return null;
        }
    }
}
