/*
 * Tests favourites through the app's content provider and FavouriteUtils, whose adds, queries and
 * removes finish asynchronously and report through callbacks or FavouriteCache, so each check
 * first waits with waitUntil. The provider also takes column URIs, CONTENT_URI/column/value, that
 * reach only rows with that value in that column. The last test empties the cache and reruns
 * MusicApplication.onCreate to show that start-up reloads it from stored rows.
 */
package com.selnevio.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import com.selnevio.music.app.MusicApplication;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.selnevio.music.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavouriteUtilsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Song song(String path) {
        // Only the path and the title "Title" are checked; the other fields just fill the
        // constructor.
        return new Song("7", "Title", 1, 2020, 215000, path, -1, "Album", -1, "Artist");
    }

    private int rows() {
        // A null projection and selection read every row, so the count is the table's size.
        try (Cursor c = resolver.query(FreeMusicContract.FavouriteTable.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addQueryAndRemoveByPath() {
        final List<FavouriteChangeEvent> events = new ArrayList<>();
        NotificationCenter.getInstance().subscribe(FavouriteChangeEvent.class, new Subscriber<FavouriteChangeEvent>() {
            @Override
            public void onEvent(FavouriteChangeEvent event) {
                events.add(event);
            }
        });
        FavouriteUtils.addFavourite(resolver, song("/music/a.mp3"), null);
        // addFavourite gets a null callback, so the cache entry is the sign that the insert has
        // finished.
        waitUntil(() -> FavouriteCache.getInstance().containsPath("/music/a.mp3"));
        assertEquals(1, rows());
        // The event count is read right after that wait, so the add's single change event must
        // already be delivered by then.
        assertEquals(1, events.size());

        final List<FavouriteSong> found = new ArrayList<>();
        FavouriteUtils.queryFavouriteByPath(resolver, "/music/a.mp3", found::addAll);
        waitUntil(() -> !found.isEmpty());
        assertEquals("Title", found.get(0).title);

        final int[] deleted = {-1};
        // Starting at -1 lets the wait tell "not called yet" from a report of 0 rows.
        FavouriteUtils.removeFavouriteByPath(resolver, "/music/a.mp3", rows -> deleted[0] = rows);
        waitUntil(() -> deleted[0] >= 0);
        assertEquals(1, deleted[0]);
        assertEquals(0, rows());
        assertFalse(FavouriteCache.getInstance().containsPath("/music/a.mp3"));
    }

    @Test
    public void columnUrisReachOnlyTheRowWithTheirValue() {
        // Rows go straight through the resolver, bypassing FavouriteUtils and its cache.
        resolver.insert(FreeMusicContract.FavouriteTable.CONTENT_URI, values("/music/c.mp3", "Cedar"));
        resolver.insert(FreeMusicContract.FavouriteTable.CONTENT_URI, values("/music/d.mp3", "Dune"));
        // appendPath escapes the slashes in "/music/c.mp3", so the whole path reaches the provider
        // as one value segment.
        Uri byPath = FreeMusicContract.FavouriteTable.CONTENT_URI.buildUpon().appendPath("_data").appendPath("/music/c.mp3").build();
        Uri byTitle = FreeMusicContract.FavouriteTable.CONTENT_URI.buildUpon().appendPath("title").appendPath("Dune").build();
        try (Cursor c = resolver.query(byPath, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        ContentValues renamed = new ContentValues();
        renamed.put("artist", "Renamed");
        assertEquals(1, resolver.update(byTitle, renamed, null, null));
        assertEquals(1, resolver.delete(byPath, null, null));
        try (Cursor c = resolver.query(FreeMusicContract.FavouriteTable.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            // Two rows in, one deleted by path: the survivor is "Dune", with the artist that the
            // title URI changed.
            assertEquals("Renamed", c.getString(c.getColumnIndexOrThrow("artist")));
        }
    }

    private static ContentValues values(String path, String title) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", "Artist");
        return values;
    }

    @Test
    public void removeByUnknownPathReportsNoRow() {
        final int[] deleted = {-1};
        FavouriteUtils.removeFavouriteByPath(resolver, "/music/none.mp3", rows -> deleted[0] = rows);
        waitUntil(() -> deleted[0] >= 0);
        // An unknown path still gets its callback, with 0 rows.
        assertEquals(0, deleted[0]);
    }

    @Test
    public void removeFavouriteDropsRowAndCacheEntry() {
        FavouriteUtils.addFavourite(resolver, song("/music/b.mp3"), null);
        waitUntil(() -> FavouriteCache.getInstance().containsPath("/music/b.mp3"));
        FavouriteSong favourite = FavouriteCache.getInstance().getFavourites().get(0);
        final int[] deleted = {-1};
        // The entry is taken from the cache, so removeFavourite works from the stored record
        // rather than a hand-built one.
        FavouriteUtils.removeFavourite(resolver, favourite, rows -> deleted[0] = rows);
        waitUntil(() -> deleted[0] >= 0);
        assertEquals(0, rows());
        assertTrue(FavouriteCache.getInstance().getFavourites().isEmpty());
    }

    @Test
    public void appStartFillsTheCacheFromTheDatabase() {
        ContentValues values = new ContentValues();
        values.put(FreeMusicContract.FavouriteTable.COLUMN_TITLE, "Stored");
        values.put(FreeMusicContract.FavouriteTable.COLUMN_DATA, "/music/stored.mp3");
        resolver.insert(FreeMusicContract.FavouriteTable.CONTENT_URI, values);
        // Clearing with null means only the start-up load can put the stored path back.
        FavouriteCache.getInstance().setFavourites(null);

        ((MusicApplication) RuntimeEnvironment.getApplication()).onCreate();
        waitUntil(() -> FavouriteCache.getInstance().containsPath("/music/stored.mp3"));
        // The cached title comes from the row inserted above, not from a Song.
        assertEquals("Stored", FavouriteCache.getInstance().getFavourites().get(0).title);
    }
}
