/*
 * Robolectric tests for the local-music list. setUp installs the fake media store and hosts a new
 * LocalMusicFragment through ListScreen. It then marks the fragment as visible to the user, moves
 * the main looper past the scan delay and waits until the refresh indicator stops, so every test
 * starts with the scanned list shown. Rows and their popup menus are reached through ListScreen.
 * The effects are checked on the adapter, on the files on disk, on the media store rows read
 * through the content resolver, on toasts and on PlaylistManager.
 */
package com.selnevio.music.ui.play;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.stubs.DeviceMediaStore;
import com.selnevio.music.stubs.ShareTargets;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.selnevio.music.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicFragmentTest {
    /**
     * Used both to read the media store and to empty it.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private LocalMusicFragment fragment;
    private ListScreen screen;

    @Before
    public void setUp() {
        DeviceMediaStore.install();
        // PlaylistManager is a singleton, so a current song left by an earlier test is cleared
        // before the fragment is built.
        PlaylistManager.getInstance().setCurrentSong(null);
        fragment = new LocalMusicFragment();
        screen = new ListScreen(fragment);
        // The home pager shows the local tab: the scan starts 300 ms later.
        fragment.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The scan has ended once refreshing stops, so the adapter is filled when setUp returns.
        waitUntil(() -> !refreshLayout().isRefreshing());
    }

    @After
    public void tearDown() {
        screen.host.destroy();
    }

    private SwipeRefreshLayout refreshLayout() {
        // rv_local_music is the SwipeRefreshLayout around the list. ListScreen searches inside it
        // for the RecyclerView for the same reason.
        return fragment.getView().findViewById(R.id.rv_local_music);
    }

    private Song song(int position) {
        // Reads songs from the adapter, not from a fixed list, so paths and titles follow the
        // order actually shown.
        return fragment.adapter.getSongs().get(position);
    }

    private void menu(int position, int itemId) {
        screen.menu(R.id.rv_local_music, position, itemId);
    }

    /**
     * Counts every row in the store's external audio table; try-with-resources closes the cursor.
     */
    private int storeRows() {
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsTheDeviceSongs() {
        // The store holds three songs. Row 0 shows its title and artist, and the empty view stays
        // hidden.
        assertEquals(3, fragment.adapter.getItemCount());
        View row = screen.row(R.id.rv_local_music, 0);
        assertEquals("Blue Harbour", ((TextView) row.findViewById(R.id.local_song_title)).getText().toString());
        assertEquals("Ana Reis", ((TextView) row.findViewById(R.id.local_artist_name)).getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.item_no_content).getVisibility());
    }

    @Test
    public void pullToRefreshScansAgainAndShowsTheEmptyViewWhenNoSongIsLeft() throws Exception {
        // Empties the store, so the next scan finds nothing.
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        // SwipeRefreshLayout offers no public way to fire its listener. Reflection reads the
        // private mListener field, and onRefresh is then called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout())).onRefresh();
        waitUntil(() -> !refreshLayout().isRefreshing());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.item_no_content).getVisibility());
        // With no songs left, the empty view shows and the refresh layout itself is hidden.
        assertEquals(View.GONE, refreshLayout().getVisibility());
    }

    @Test
    public void tapPlaysTheShownListFromTheSong() {
        final List<String> topics = new ArrayList<>();
        // Records each publish on the hand-switch topic; one tap must publish once.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand",
                (TopicSubscriber<Object>) (topic, data) -> topics.add(topic));
        screen.row(R.id.rv_local_music, 1).performClick();
        assertEquals(1, topics.size());
        assertFalse(PlaylistManager.getInstance().isPlaylistMode());
        // The playlist becomes the list exactly as shown, and the current song is the one in the
        // tapped row 1.
        assertEquals(fragment.adapter.getSongs(), PlaylistManager.getInstance().getPlaylist());
        assertEquals("Night Train", PlaylistManager.getInstance().getCurrentSong().title);
    }

    @Test
    public void likeAddsTheSongToFavouritesOrSaysItAlreadyIsOne() {
        // The first like adds the song; the test waits for the cache before it checks the toast.
        menu(0, R.id.menu_like);
        waitUntil(() -> FavouriteCache.getInstance().containsPath(song(0).path));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // A second like on the same row is seen as a duplicate and only shows a toast.
        menu(0, R.id.menu_like);
        assertEquals("Already in favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSongTitleToTheChosenApp() {
        // Gives the share sheet apps to list.
        ShareTargets.install(RuntimeEnvironment.getApplication());
        menu(0, R.id.menu_share);
        ViewPager sheet = (ViewPager) ListScreen.latestPopup().getContentView();
        // Idling lets the pager build its first page, whose first child is a GridView of targets.
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = (GridView) sheet.getChildAt(0);
        // Taps the entry at position 2 of the first page. The started activity carries the real
        // share intent in EXTRA_INTENT, and its text begins with the song title, a newline and a
        // link.
        page.performItemClick(null, 2, 2);
        Intent sent = shadowOf(screen.host.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Blue Harbour\nhttps://"));
    }

    @Test
    public void renameRenamesTheFileAndItsRow() {
        // The old File is kept before the rename, because song(0).path changes afterwards.
        File old = new File(song(0).path);
        // The rename dialog takes the new name from its et_rename field; right_text confirms it.
        menu(0, R.id.menu_rename);
        ((EditText) ListScreen.dialogView(R.id.et_rename)).setText("Blue Bay");
        ListScreen.dialogView(R.id.right_text).performClick();
        // The rename updates the row's title, renames the file in the same folder with the .mp3
        // extension kept, and writes the new title to the store row with the same id.
        assertEquals("Blue Bay", song(0).title);
        assertFalse(old.exists());
        assertTrue(new File(old.getParent(), "Blue Bay.mp3").exists());
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title"},
                "_id = ?", new String[]{song(0).id}, null)) {
            c.moveToFirst();
            assertEquals("Blue Bay", c.getString(0));
        }
    }

    @Test
    public void renameHintsAtAnEmptyNameAnExistingNameAndAFailure() {
        menu(0, R.id.menu_rename);
        EditText name = (EditText) ListScreen.dialogView(R.id.et_rename);
        // A name of a single space counts as empty.
        name.setText(" ");
        ListScreen.dialogView(R.id.right_text).performClick();
        assertEquals("The name can not be empty", ShadowToast.getTextOfLatestToast());
        // The name of another song in the list is refused, and the dialog stays open so the name
        // can be changed.
        name.setText("Paper Moon");
        ListScreen.dialogView(R.id.right_text).performClick();
        assertEquals("A song with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With the file gone, the rename itself fails and the row keeps its old title.
        assertTrue(new File(song(0).path).delete());
        name.setText("Harbour Lights");
        ListScreen.dialogView(R.id.right_text).performClick();
        assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Blue Harbour", song(0).title);
    }

    @Test
    public void deleteRemovesTheFileItsRowAndTheListEntry() {
        // The path is read before the delete removes the row.
        File file = new File(song(1).path);
        menu(1, R.id.menu_delete);
        ListScreen.dialogView(R.id.right_text).performClick();
        assertFalse(file.exists());
        // The store loses one row, so 3 becomes 2.
        assertEquals(2, storeRows());
        assertEquals(2, fragment.adapter.getItemCount());
        // The rows below move up: the song that was at row 2 is now at row 1.
        assertEquals("Paper Moon", song(1).title);
    }
}
