/*
 * Stands in for the device's media store (the system provider behind the "media" authority), which
 * Robolectric lacks. It holds the audio and album tables over an in-memory SQLite database and
 * answers query, insert, update and delete on content://media/external/audio/media[/id] and
 * .../audio/albums[/id] as MediaStore.Audio clients use them. install() registers it and fills it
 * with three songs whose files (silent MP3s) lie in the device's public Music folder.
 */
package com.selnevio.music.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {
    /** Title, artist, album of the songs install() puts on the device. */
    private static final String[][] SONGS = {
            {"Blue Harbour", "Ana Reis", "Coastline"},
            {"Night Train", "The Lanterns", "Stations"},
            {"Paper Moon", "Ana Reis", "Coastline"}};

    private SQLiteDatabase db;

    /** Registers the store for the "media" authority and puts the three songs on the device. */
    public static DeviceMediaStore install() {
        DeviceMediaStore store = Robolectric.buildContentProvider(DeviceMediaStore.class).create("media").get();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        for (int i = 0; i < SONGS.length; i++) {
            File file = new File(dir, SONGS[i][0] + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PlatformServer.silentMp3(96));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ContentValues album = new ContentValues();
            album.put(MediaStore.Audio.Albums.ALBUM, SONGS[i][2]);
            long albumId = ContentUris.parseId(store.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album));
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, SONGS[i][0]);
            song.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
            song.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            song.put(MediaStore.Audio.Media.ARTIST, SONGS[i][1]);
            song.put(MediaStore.Audio.Media.ARTIST_ID, SONGS[i][1].length());
            song.put(MediaStore.Audio.Media.ALBUM, SONGS[i][2]);
            song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
            song.put(MediaStore.Audio.Media.TRACK, i + 1);
            song.put(MediaStore.Audio.Media.YEAR, 2019);
            song.put(MediaStore.Audio.Media.DURATION, 2500);
            store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        }
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
                + " _data TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, track INTEGER,"
                + " year INTEGER, duration INTEGER, is_music INTEGER NOT NULL DEFAULT 1)");
        // Albums here hold only an id, a name and album_art, with no artist, song count or years,
        // and rows exist only where inserted; the system provider derives its albums from the
        // audio files and offers those columns.
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        return true;
    }

    /** The table is the path's third segment (media or albums); a fourth one is the row id. */
    private static String table(Uri uri) {
        // Only the media and albums tables exist, so an artists, genres or playlists uri makes
        // SQLite throw here, while the system provider answers them.
        return uri.getPathSegments().get(2);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri in this stub, unlike the system media provider, which reports a MIME
        // type for its audio uris.
        return null;
    }
}
