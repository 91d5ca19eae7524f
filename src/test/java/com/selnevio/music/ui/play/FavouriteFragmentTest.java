/*
 * Robolectric tests for the favourites list. Each test installs the fake media store, reads the
 * device songs through SongProvider, clears the current song and hosts a new FavouriteFragment
 * through ListScreen. Songs become favourites through FavouriteUtils, and the test waits until
 * FavouriteCache holds the path before it reads any rows. Rows, menus and dialogs are reached
 * through ListScreen. The results are read from the adapter, from PlaylistManager's singleton
 * state and from topics published on NotificationCenter.
 */
package com.selnevio.music.ui.play;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.stubs.DeviceDisplay;
import com.selnevio.music.stubs.DeviceMediaInfo;
import com.selnevio.music.stubs.DeviceMediaStore;
import com.selnevio.music.stubs.DeviceServices;
import com.selnevio.music.stubs.ShareTargets;
import com.selnevio.music.ui.share.ShareUI;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.selnevio.music.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {
    /**
     * The application context from Robolectric, used for the content resolver, SongProvider and
     * the share targets.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private FavouriteFragment fragment;
    private ListScreen screen;
    /**
     * The songs in the order SongProvider reads them from the installed store; the tests pick
     * songs by index, so they depend on that order.
     */
    private List<Song> songs;

    @Before
    public void setUp() {
        DeviceMediaStore.install();
        songs = SongProvider.loadLocalSongs(app);
        // PlaylistManager is a singleton that outlives each test, so a current song left by an
        // earlier test is cleared here.
        PlaylistManager.getInstance().setCurrentSong(null);
        fragment = new FavouriteFragment();
        // The ListScreen constructor attaches the fragment at once, so fragment.getView() can be
        // used from here on.
        screen = new ListScreen(fragment);
    }

    @After
    public void tearDown() {
        // Destroying the activity also tears down the attached fragment, so every test starts with
        // a new host.
        screen.host.destroy();
    }

    /**
     * Adds the song through the content resolver, then polls until FavouriteCache reports its
     * path, so the list has caught up before a test reads it.
     */
    private void like(Song song) {
        FavouriteUtils.addFavourite(app.getContentResolver(), song, null);
        waitUntil(() -> FavouriteCache.getInstance().containsPath(song.path));
    }

    /**
     * The row at this adapter position, after ListScreen has laid the list out so that its view
     * holders exist.
     */
    private View row(int position) {
        return screen.row(R.id.rv_favourite, position);
    }

    @Test
    public void listsTheFavouritesOrTheEmptyView() {
        View empty = fragment.getView().findViewById(R.id.item_no_content);
        // With no favourites yet, the empty view is showing.
        assertEquals(View.VISIBLE, empty.getVisibility());
        like(songs.get(0));
        like(songs.get(2));
        // Two likes hide the empty view and give two rows. Row 1 shows songs.get(2)'s title, so
        // the rows follow the order in which the songs were liked.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("Paper Moon", ((TextView) row(1).findViewById(R.id.local_song_title)).getText().toString());
    }

    @Test
    public void tapPlaysTheFavouritesFromTheSong() {
        like(songs.get(0));
        like(songs.get(1));
        // Playlist mode is set first, so the assertFalse below proves that the tap switched the
        // manager out of it.
        PlaylistManager.getInstance().setPlaylistMode();
        final List<String> topics = new ArrayList<>();
        // Records each publish on the hand-switch topic; one tap must publish exactly once.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand",
                (TopicSubscriber<Object>) (topic, data) -> topics.add(topic));
        row(1).performClick();
        assertEquals(1, topics.size());
        assertFalse(PlaylistManager.getInstance().isPlaylistMode());
        // The playlist is both favourites in row order, and the current song is the one in the
        // tapped row 1.
        assertEquals(songs.subList(0, 2), PlaylistManager.getInstance().getPlaylist());
        assertEquals(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
    }

    @Test
    public void deleteRemovesTheFavourite() {
        like(songs.get(0));
        like(songs.get(1));
        // Picks delete from row 0's menu; the dialog's right button then confirms it.
        screen.menu(R.id.rv_favourite, 0, R.id.menu_delete);
        ListScreen.dialogView(R.id.right_text).performClick();
        // The row goes away only after the removal completes, so the test waits for the count to
        // drop to 1.
        waitUntil(() -> fragment.adapter.getItemCount() == 1);
        assertFalse(FavouriteCache.getInstance().containsPath(songs.get(0).path));
        assertEquals(songs.get(1), fragment.adapter.getSongs().get(0));
    }

    @Test
    public void songThatFailedToPlayLeavesTheSongsATapPlays() {
        like(songs.get(0));
        like(songs.get(1));
        like(songs.get(2));
        // what the player announces when a favourite's file fails to load
        NotificationCenter.getInstance().publish("event_play_error", new Song().copy(songs.get(0)));
        // The published song is a new Song copied from songs.get(0), not the same object, yet its
        // row is still dropped. That leaves two rows: songs 1 and 2.
        waitUntil(() -> fragment.adapter.getItemCount() == 2);
        // Row 1 now holds songs.get(2), so the tap plays the two remaining favourites and starts
        // there.
        row(1).performClick();
        assertEquals(songs.subList(1, 3), PlaylistManager.getInstance().getPlaylist());
        assertEquals(songs.get(2), PlaylistManager.getInstance().getCurrentSong());
    }

    @Test
    public void localSongThatFailsToPlayLeavesTheFavouritesAndTheNextSongPlays() {
        // Only songs.get(2) is a favourite. The song that fails below is not, so the favourites
        // list must keep its single row.
        like(songs.get(2));
        DeviceMediaInfo.install();
        DeviceDisplay.install();
        // The real MusicService, bound with the media-info and display stubs in place. This test
        // creates it, so this test also destroys it at the end.
        ServiceController<MusicService> service = DeviceServices.bindMusicService(RuntimeEnvironment.getApplication());
        screen.host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MusicPlayerFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // the player panel connects to the service
        // With its file deleted, song 0 cannot load. The assertTrue makes sure the file was there
        // to delete.
        assertTrue(new File(songs.get(0).path).delete());
        new LocalMusicFragment().playSongList(songs.get(0), songs); // a tap in Local music
        // Playback resumes on the song after the failed one, songs.get(1).
        waitUntil(() -> service.get().getMediaPlayerHolder().isPlaying());
        assertEquals(songs.get(1), PlaylistManager.getInstance().getCurrentSong());
        assertEquals(1, fragment.adapter.getItemCount());
        service.destroy();
    }

    @Test
    public void shareOpensTheShareSheet() {
        // Gives the share sheet apps to list.
        ShareTargets.install(app);
        like(songs.get(0));
        screen.menu(R.id.rv_favourite, 0, R.id.menu_share);
        // The share sheet appears as the latest popup, and its content is a ViewPager.
        assertTrue(ListScreen.latestPopup().getContentView() instanceof ViewPager);
        ShareUI.dismiss(); // the sheet is static: close it before this window goes
    }

    @Test
    public void backArrowReturnsHome() {
        final List<Object> switches = new ArrayList<>();
        // Collects the data published on the layout-switch topic; the back arrow must publish
        // switch_home_layout first.
        NotificationCenter.getInstance().subscribe("event_main_layout_switch",
                (TopicSubscriber<Object>) (topic, data) -> switches.add(data));
        fragment.getView().findViewById(R.id.toolbar_left).performClick();
        assertEquals("switch_home_layout", switches.get(0));
    }
}
