/*
 * Drives the main activity under Robolectric from the launcher intent, with the host resolver
 * aimed at a local platform server and remote config read from a properties file, and checks the
 * home tabs, search, drawer entries, back order, playback and the update prompt. setUp installs
 * the device-level pieces, binds the music service and resets the playlist singleton before every
 * test. launch builds the activity, and settle pumps the main looper and draws frames until a
 * condition holds. playsOnInSteps advances the looper clock that the service's player follows.
 * tearDown destroys the controller that launch creates, so every test must call launch.
 */
package com.selnevio.music.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selnevio.music.R;
import com.selnevio.music.TestUtil;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.platform.soundcloud.SoundCloudConfig;
import com.selnevio.music.stubs.DeviceDisplay;
import com.selnevio.music.stubs.DeviceMediaInfo;
import com.selnevio.music.stubs.DeviceMediaStore;
import com.selnevio.music.stubs.DeviceServices;
import com.selnevio.music.stubs.PlatformServer;
import com.selnevio.music.stubs.ShareTargets;
import com.selnevio.music.ui.play.FavouriteFragment;
import com.selnevio.music.ui.play.MusicService;
import com.selnevio.music.ui.play.PlayerAdapter;
import com.selnevio.music.ui.play.PlaylistManager;
import com.selnevio.music.ui.play.SongProvider;
import com.selnevio.music.update.UpdateManager;
import com.selnevio.music.util.SearchHistoryManager;
import com.selnevio.music.widget.flowlayout.TagFlowLayout;
import com.selnevio.music.widget.slidinguppannel.SlidingUpPanelLayout;
import com.selnevio.music.wink.FileDataSource;
import com.selnevio.music.wink.download.DownloadHelper;
import com.selnevio.music.wink.download.DownloadManagerFragment;
import com.wcc.framework.network.HostNameResolver;
import com.wcc.framework.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app starts it: launched from the launcher intent, against the local
 * platform server and the remote-config file.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One application object is shared by the helpers and tests; prefs, permissions and system
     * services are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by launch and dereferenced in tearDown, so a test that never launches fails in
     * tearDown with a NullPointerException.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Bound in setUp before the activity exists; player() reaches the media player through it.
     */
    private ServiceController<MusicService> service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The resolver property must be set before launch so the activity's requests go to the
        // server started here; downloadedRowPlaysOnAndStartsAgain also reads this value back as
        // the base of an audio URL.
        System.setProperty(HostNameResolver.PROPERTY, PlatformServer.start());
        // The path is resolved against the process working directory, so the tests must run from a
        // directory that contains stubs/.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY,
                new File("stubs/src/test/resources/remote_config.properties").getAbsolutePath());
        ShareTargets.install(app);
        DeviceMediaInfo.install();
        DeviceDisplay.install();
        service = DeviceServices.bindMusicService(app);
        // Granted before launch, so any check for read-audio access at startup sees it already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // PlaylistManager is a process-wide singleton that keeps its state between tests; without
        // this reset, a song left over from an earlier test could satisfy the current-song checks.
        PlaylistManager.getInstance().setPlaylistMode();
        PlaylistManager.getInstance().clearPlaylist();
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order before the service it was using is
        // destroyed.
        controller.pause().stop().destroy();
        service.destroy();
    }

    private void launch() {
        // Uses the launcher intent so the activity receives the same action and category as a
        // start from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the views exist once this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // The condition is true at once, but settle only checks it after round 5, so every launch
        // runs 50 + 7 × 50 = 400 ms of looper time and one draw before a test begins.
        settle(() -> true);
    }

    /** Runs the main looper, and draws the window as a device's frames do, until the condition holds. */
    private void settle(Callable<Boolean> condition) {
        try {
            // The decor view has no size until the first idle lays it out, and Bitmap.createBitmap
            // throws on a zero width or height, so the bitmap is created only after that idle.
            View root = activity.getWindow().getDecorView();
            idleFor(50); // the first frame lays the window out
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            // The deadline is wall-clock time, not looper time, because the server and download
            // threads run in real time.
            long end = System.currentTimeMillis() + 30000;
            for (int i = 0; System.currentTimeMillis() < end; i++) {
                idleFor(50);
                // Draws once every ten rounds, that is every 500 ms of looper time, so work that
                // advances only while drawing can progress.
                if (i % 10 == 0) {
                    root.draw(canvas);
                }
                // The i > 5 guard forces at least seven rounds before the condition counts, so
                // work posted in the early rounds runs even when the condition already holds.
                if (i > 5 && condition.call()) {
                    return;
                }
                // A real sleep between rounds gives background threads, such as network responses
                // and downloads, time to deliver their results to the looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from the sleep are turned into test failures, so
            // the callers need no throws clauses.
            throw new AssertionError(e);
        }
        // Reached only when the 30-second deadline passes without the condition holding.
        fail("condition not met in time");
    }

    private PlayerAdapter player() {
        // The player belongs to the bound service, not to the activity, so its position and
        // playing state are read from there.
        return service.get().getMediaPlayerHolder();
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // that span; the player's position follows this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The list inside a list screen's wrapper view. */
    private RecyclerView list(int wrapperId) {
        return list((ViewGroup) view(wrapperId));
    }

    /**
     * Returns the first direct child that is a RecyclerView, in child order; the wrapper must
     * contain one.
     */
    private static RecyclerView list(ViewGroup wrapper) {
        for (int i = 0; ; i++) {
            if (wrapper.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) wrapper.getChildAt(i);
            }
        }
    }

    /**
     * The view with this id in the row must be a TextView.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps a song of a list and waits as a user does, in steps from 50 ms to a minute: the song
     * plays at the clock's pace, at its end the list's next song starts, and a minute later one
     * still plays.
     */
    private void playsOnInSteps(View row, String next) {
        // The tap starts playback from this list, so the list becomes the playlist that decides
        // which song is next.
        row.performClick();
        settle(() -> player().isPlaying());
        int from = player().getCurrentPosition();
        for (int i = 0; i < 4; i++) {
            idleFor(50);
        }
        // Four idles of 50 ms must move the position by exactly 200 ms, for example from 0 to 200,
        // which shows the player runs at the looper clock's pace.
        assertEquals(from + 200, player().getCurrentPosition());
        // Samples the position once per second and stops when it drops below the previous sample,
        // for example 29000, 30000 and then 400, which means the next song has started; the song
        // must end within 30 samples.
        for (int i = 0, last = 0; player().getCurrentPosition() >= last; i++) {
            assertTrue("no next song after " + i + " s", i < 30);
            last = player().getCurrentPosition();
            idleFor(1000);
        }
        settle(() -> player().isPlaying());
        // The title after the switch must be that of the list's following row.
        assertEquals(next, PlaylistManager.getInstance().getCurrentSong().title);
        // After a further minute of clock time something must still be playing, so the playlist
        // neither stalls nor stops after one switch.
        idleFor(60000);
        settle(() -> player().isPlaying());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Fragment current() {
        // Reads the activity's private currentFragment field by reflection, so renaming that field
        // breaks these tests.
        return ReflectionHelpers.getField(activity, "currentFragment");
    }

    /**
     * Matches only direct children by exact text and returns null when none matches; the first
     * test relies on that null in its assertNotNull.
     */
    private static TextView tagOf(ViewGroup tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                return (TextView) tags.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView firstResultList() {
        Fragment page = null;
        // The search fragment holds one child fragment per platform page; the one whose private
        // position field is 0 is the first tab, and if several are 0 the last one in the list
        // wins.
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (ReflectionHelpers.<Integer>getField(f, "position") == 0) {
                page = f;
            }
        }
        return list((ViewGroup) page.getView().findViewById(R.id.search_result_list));
    }

    @Test
    public void startShowsHomeAndHandsRemoteConfigOn() {
        launch();
        TabLayout tabs = view(R.id.main_tabs);
        assertEquals("Finder", tabs.getTabAt(0).getText().toString());
        assertEquals("Local", tabs.getTabAt(1).getText().toString());
        assertEquals("Finder", ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertFalse(((DrawerLayout) view(R.id.drawerLayout)).isDrawerOpen(GravityCompat.END));
        assertTrue(view(R.id.quick_control).isShown());

        // These values come from the remote-config file and the server: the client id, five search
        // platforms, ad slot 2 enabled, an update record with versionCode 1 cached in prefs, and
        // the hot word "Blue Hour".
        assertEquals("local-client-id", SoundCloudConfig.CLIENT_ID);
        assertEquals(5, SearchPlatformManager.getInstance().getPlatformCount());
        assertTrue(AdManager.getInstance().isAdEnabled(2));
        assertTrue(PrefsUtils.getString(app, "music_update_local").contains("\"versionCode\":1"));
        assertNotNull(tagOf(view(R.id.hot_words_list), "Blue Hour"));

        // Launch pins exactly one shortcut and records in prefs that it was requested.
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        assertTrue(PrefsUtils.getBoolean(app, "shortcut_requested", false));
    }

    @Test
    public void hotWordTapSearchesIt() {
        launch();
        tagOf(view(R.id.hot_words_list), "Blue Hour").performClick();
        // A hot-word tap switches to the search fragment, fills the input with the word and loads
        // results into the first page.
        settle(() -> current() instanceof MusicSearchFragment && firstResultList().getAdapter().getItemCount() > 0);
        assertEquals("Blue Hour", ((EditText) view(R.id.et_search)).getText().toString());
    }

    @Test
    public void searchShowsServerTabsResultsHistoryAndPlays() {
        launch();
        SearchHistoryManager.clearHistory(app);
        activity.findViewById(R.id.search_layout).performClick();
        // Waits for five platform pages, the platform count the remote config set in the first
        // test.
        settle(() -> current().getChildFragmentManager().getFragments().size() == 5);
        EditText input = view(R.id.et_search);

        // A query of only spaces counts as empty, so no search runs and the pager stays hidden.
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(view(R.id.platform_view_pager).isShown());

        input.setText("rain");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> firstResultList().getChildCount() > 0);
        // The search records its query in history once.
        assertArrayEquals(new String[]{"rain"}, SearchHistoryManager.getHistory(app));
        ViewGroup indicator = view(R.id.platform_indicator);
        assertTrue(indicator.isShown());
        // findText searches nested groups, so the "Server 5" label is found inside a tab view.
        assertNotNull(findText(indicator, "Server 5"));

        RecyclerView results = firstResultList();
        String title = ((TextView) results.getChildAt(0).findViewById(R.id.result_item_title)).getText().toString();
        // The row's download button opens DownloadActivity rather than starting a download itself.
        results.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), sheet.getComponent().getClassName());

        // Tapping the row expands the player panel and makes that row's song the current one.
        results.getChildAt(0).performClick();
        settle(() -> ((SlidingUpPanelLayout) view(R.id.sliding_layout)).isPanelExpanded()
                && PlaylistManager.getInstance().getCurrentSong() != null);
        assertEquals(title, PlaylistManager.getInstance().getCurrentSong().title);

        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, because setRefreshing(true) alone does not notify the listener; the layout
        // must stay refreshing until the reload ends.
        ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                results.getParent(), "mListener").onRefresh();
        assertTrue(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) results.getParent()).isRefreshing());
        settle(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) results.getParent()).isRefreshing());

        // Emptying the input brings the history tags back, and tapping a tag fills the input with
        // it.
        input.setText("");
        TagFlowLayout history = view(R.id.search_history_list);
        assertTrue(history.isShown());
        tagOf(history, "rain").performClick();
        assertEquals("rain", input.getText().toString());
        // Clearing asks for confirmation first; right_text is the confirming button, and after it
        // the stored history reads as null rather than as an empty array.
        view(R.id.btn_clear_history).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_text).performClick();
        assertNull(SearchHistoryManager.getHistory(app));
        // The first back collapses the expanded player panel; only the second one leaves the
        // search fragment for MainFragment.
        activity.onBackPressed();
        settle(() -> !((SlidingUpPanelLayout) view(R.id.sliding_layout)).isPanelExpanded());
        activity.onBackPressed();
        assertTrue(current() instanceof MainFragment);
    }

    /**
     * Returns the direct child of the group that either is a TextView with this exact text or
     * contains one at any depth, or null when there is none.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void drawerEntriesAndBackOrder() {
        // Installed before launch so the local list loads its three songs at startup.
        DeviceMediaStore.install();
        launch();
        DrawerLayout drawer = view(R.id.drawerLayout);
        // The alpha is raised to 0.5 first, so reading 0 afterwards shows that the share animation
        // ran to its end.
        view(R.id.bg_share).setAlpha(0.5f);
        view(R.id.toolbar_right).performClick();
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws one 16 ms frame per round, for at most 100 frames (1.6 s of looper time), until
        // the drawer reports open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.END); i++) {
            idleFor(16);
            root.draw(canvas);
        }
        // The share animation fades the entry's background in and out again.
        assertEquals(0f, view(R.id.bg_share).getAlpha(), 0f);
        activity.onBackPressed();
        settle(() -> !drawer.isDrawerOpen(GravityCompat.END));

        view(R.id.settings).performClick();
        // Each drawer entry starts an activity; getNextStartedActivity removes the intent it
        // returns, so every click must be checked before the next one.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(R.id.sleep).performClick();
        assertEquals(SleepTimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(R.id.contact_twitter).performClick();
        assertEquals("https://twitter.com/", shadowOf(activity).getNextStartedActivity().getDataString());
        view(R.id.contact_facebook).performClick();
        assertEquals("https://www.facebook.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        view(R.id.rate).performClick();
        // The rate entry shows a dialog, and btn_cancel closes it.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        view(R.id.share).performClick();
        // The share entry shows a popup window instead of starting an activity.
        settle(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().dismiss();

        view(R.id.downloads).performClick();
        settle(() -> current() instanceof DownloadManagerFragment);
        activity.onBackPressed();
        assertTrue(current() instanceof MainFragment);

        view(R.id.local_music).performClick();
        ViewPager tabs = view(R.id.main_view_pager);
        // Takes the list at child index 1 of the wrapper directly, rather than searching for it as
        // list() does.
        RecyclerView localSongs = (RecyclerView) ((ViewGroup) view(R.id.rv_local_music)).getChildAt(1);
        // The local-music entry switches the home pager to tab 1, and back returns it to tab 0
        // without leaving the activity.
        settle(() -> tabs.getCurrentItem() == 1 && localSongs.getAdapter().getItemCount() == 3);
        activity.onBackPressed();
        assertEquals(0, tabs.getCurrentItem());

        view(R.id.favourite).performClick();
        settle(() -> current() instanceof FavouriteFragment);
        activity.onBackPressed();
        assertTrue(current() instanceof MainFragment);

        SlidingUpPanelLayout panel = view(R.id.sliding_layout);
        // While the panel is expanded the quick control is hidden and the end drawer is locked
        // closed; back collapses the panel and undoes both.
        panel.expandPanel();
        settle(panel::isPanelExpanded);
        assertFalse(view(R.id.quick_control).isShown());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.END));
        activity.onBackPressed();
        settle(() -> view(R.id.quick_control).isShown()
                && drawer.getDrawerLockMode(GravityCompat.END) == DrawerLayout.LOCK_MODE_UNLOCKED);

        // Leaving takes two backs: the first only shows the press-again toast, and the second
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localSongPlaysOnToTheNext() {
        DeviceMediaStore.install();
        launch();
        view(R.id.local_music).performClick();
        RecyclerView songs = list(R.id.rv_local_music);
        settle(() -> songs.getChildCount() == 3);
        playsOnInSteps(songs.getChildAt(0), title(songs.getChildAt(1), R.id.local_song_title));
    }

    @Test
    public void favouritePlaysOnToTheNext() {
        DeviceMediaStore.install();
        // The first two local songs are stored as favourites before launch, in this order, so row
        // 0 plays on into row 1.
        List<Song> local = SongProvider.loadLocalSongs(app);
        FavouriteUtils.addFavourite(app.getContentResolver(), local.get(0), null);
        FavouriteUtils.addFavourite(app.getContentResolver(), local.get(1), null);
        launch();
        view(R.id.favourite).performClick();
        settle(() -> current() instanceof FavouriteFragment && current().getView() != null
                && list(R.id.rv_favourite).getChildCount() == 2);
        RecyclerView rows = list(R.id.rv_favourite);
        playsOnInSteps(rows.getChildAt(0), title(rows.getChildAt(1), R.id.local_song_title));
    }

    @Test
    public void downloadedRowPlaysOnAndStartsAgain() throws Exception {
        launch();
        // The audio URL is built from the host value set in setUp, so the download is served by
        // the local platform server.
        DownloadHelper.download(activity, TestUtil.resource("1002", "Paper Boats",
                System.getProperty(HostNameResolver.PROPERTY) + "/audio/rd/1002.mp3"));
        // Waits until the file data source reports the download as finished, before opening the
        // downloads screen.
        settle(() -> FileDataSource.getInstance().isDownloaded("rd_/song/1002"));
        view(R.id.downloads).performClick();
        settle(() -> current() instanceof DownloadManagerFragment
                && ((RecyclerView) view(R.id.recycle_view)).getChildCount() == 1);
        RecyclerView rows = view(R.id.recycle_view);
        // With a single downloaded row, the song after "Paper Boats" is "Paper Boats" again, so
        // the check shows that playback starts the same song over.
        playsOnInSteps(rows.getChildAt(0).findViewById(R.id.item_downloaded_container), "Paper Boats");
    }

    @Test
    public void newerCachedVersionPromptsUpdateOnStart() {
        // A new process: no automatic check has run yet.
        ReflectionHelpers.setField(UpdateManager.getInstance(), "lastCheckTime", 0L);
        // Puts a cached update record with versionCode 2 and upgradeType 0 in prefs before launch;
        // the start-up check reads it and shows the update dialog.
        PrefsUtils.putString(app, "music_update_local",
                "{\"versionName\":\"2.0\",\"versionCode\":2,\"packageName\":\"com.selnevio.music\",\"upgradeType\":0}");
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update button opens the store page for this package.
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=com.selnevio.music",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
