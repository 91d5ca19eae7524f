/*
 * Robolectric tests for the player panel. setUp starts the local platform server, points host-name
 * resolution at it through a system property and installs the media-info and display stubs. It
 * then resets PlaylistManager, binds the real MusicService and adds MusicPlayerFragment to an
 * AppCompatActivity. Playback starts either as a tapped search result (playOnline) or as a tapped
 * song in a local list (playList), both through the hand-switch topic. The tests then drive the
 * panel, the notification, the media session, the sleep timer and the sheets, and read the results
 * from the service's MediaPlayerHolder, the panel's views and PlaylistManager. Time moves only
 * when the main looper is idled.
 */
package com.selnevio.music.ui.play;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.TestUtil;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.Song;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.platform.BothSearch;
import com.selnevio.music.stubs.DeviceDisplay;
import com.selnevio.music.stubs.DeviceMediaInfo;
import com.selnevio.music.stubs.DeviceServices;
import com.selnevio.music.stubs.PlatformServer;
import com.selnevio.music.ui.DownloadActivity;
import com.selnevio.music.ui.SleepTimerActivity;
import com.selnevio.music.wink.FileDataSource;
import com.wcc.framework.network.HostNameResolver;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;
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
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player panel hosted in an activity as MainActivity hosts it, bound to the real MusicService,
 * playing from the local platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;
    private ActivityController<AppCompatActivity> host;
    private MusicPlayerFragment fragment;
    /**
     * The server's base URL; playList builds its audio URLs from it.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        base = PlatformServer.start();
        // Set before the service starts or any search runs, so requests go to the local server.
        System.setProperty(HostNameResolver.PROPERTY, base);
        DeviceMediaInfo.install();
        DeviceDisplay.install();
        // PlaylistManager is a singleton: playlist mode and an empty list undo whatever an earlier
        // test left.
        PlaylistManager.getInstance().setPlaylistMode();
        PlaylistManager.getInstance().clearPlaylist();
        // The service is bound before the fragment is added, so the panel finds it when it
        // connects during the idle below.
        service = DeviceServices.bindMusicService(app);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        fragment = new MusicPlayerFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @After
    public void tearDown() {
        // The host goes first, so the panel is gone before the service it uses.
        host.destroy();
        service.destroy();
    }

    /** Lets a moment pass: with the display's refresh, views lay out and draw as the clock moves. */
    private static void idle() {
        // Three 20 ms steps make 60 ms of clock, and each step runs the frames and tasks that fall
        // due.
        for (int i = 0; i < 3; i++) {
            idleFor(20);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private int icon(int id) {
        // The resource id the ImageView's drawable was created from; the tests compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayerHolder player() {
        return service.get().getMediaPlayerHolder();
    }

    private Notification notification() {
        // The notification posted under id 1001; the tests take its actions from here.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
    }

    /** Searches the first platform as a result tab does, then taps the first result. */
    private TrackBean playOnline(String keyword) {
        // The search reports through its callback, and the AtomicReference lets the polling lambda
        // see the result. onFailed leaves it null.
        final AtomicReference<List<TrackBean>> found = new AtomicReference<>();
        BothSearch search = new BothSearch();
        search.setCallback(new BothSearch.IOnBothSearchCallback() {
            @Override
            public void onSuccess(List<TrackBean> tracks) {
                found.set(tracks);
            }

            @Override
            public void onFailed() {
            }
        });
        search.search(keyword, "1");
        TestUtil.waitUntil(() -> found.get() != null);
        // Publishes the first result as a hand switch, then waits until the player is playing
        // before returning that track.
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", found.get().get(0));
        TestUtil.waitUntil(() -> player().isPlaying());
        return found.get().get(0);
    }

    /** A tap on a song of a local list: list mode, the whole list, the tapped song. */
    private List<Song> playList(int index, String... ids) {
        List<Song> songs = new ArrayList<>();
        for (String id : ids) {
            // Every song lasts 20000 ms and plays from the server's audio path, which is why
            // finishSong advances 21 s.
            songs.add(new Song(id, "Song " + id, -1, -1, 20000, base + "/audio/xm/" + id + ".mp3", -1, "", -1, "Artist"));
        }
        // The list and current song are set before the publish; its null payload carries no track,
        // so the song that plays comes from them.
        PlaylistManager.getInstance().setVideoMode();
        PlaylistManager.getInstance().replacePlaylist(songs);
        PlaylistManager.getInstance().setCurrentSong(songs.get(index));
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
        awaitPlaying(songs.get(index));
        return songs;
    }

    private void awaitPlaying(Song song) {
        // Waits for all three: PlaylistManager's current song, the player playing, and the panel's
        // title. A test that goes on therefore sees the panel already updated.
        TestUtil.waitUntil(() -> song.equals(PlaylistManager.getInstance().getCurrentSong())
                && player().isPlaying() && song.title.equals(text(R.id.control_title)));
    }

    /** Lets the song run out (20 s) and the next one start. */
    private void finishSong() {
        // 21000 ms passes the 20 s length. A position under 5 s then shows that the following
        // start has happened.
        idleFor(21000);
        TestUtil.waitUntil(() -> player().isPlaying() && player().getCurrentPosition() < 5000);
    }

    /** A controller's command as the system hands it to the app's media session. */
    private void sessionCommand(String command) {
        // mCbStub is the session's private callback stub. Calling the command on it with a caller
        // name and two ints delivers it as a controller would.
        Object session = player().getMediaSession().getMediaSession();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), command,
                ClassParameter.from(String.class, "controller"), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 1));
        idle();
    }

    /** Drags the cover pager by most of its width (-1 to the left, 1 to the right). */
    private void swipe(int direction) {
        ViewPager pager = (ViewPager) view(R.id.playback_viewpager);
        // Frames first, so the window has been laid out and the pager has a width to drag by.
        frames(300);
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            // Six steps of 10% each drag 60% of the width, with one 16 ms frame after each step.
            pager.fakeDragBy(direction * pager.getWidth() * 0.1f);
            frames(16);
        }
        pager.endFakeDrag();
        // A second of frames lets the pager settle on the new page, which changes the song.
        frames(1000);
    }

    /** Runs the clock, drawing the window each frame as the display does: pager scrolls move on draws. */
    private void frames(int ms) {
        View window = host.get().getWindow().getDecorView();
        // One canvas sized to the decor view is reused. The loop steps 16 ms at a time, so
        // frames(300) draws 19 times (t = 0 to 288).
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            idleFor(16);
            window.draw(canvas);
        }
    }

    @Test
    public void onlineResultPlaysInThePanelAndTheQuickBar() {
        playOnline("morning");
        assertEquals("Morning Rain", text(R.id.toolbar_title_name));
        assertEquals("Lena Hart", text(R.id.toolbar_title_author));
        // The toolbar and the quick bar both show the same title and artist.
        assertEquals("Morning Rain", text(R.id.control_title));
        assertEquals("Lena Hart", text(R.id.control_author));
        assertEquals("00:20", text(R.id.tv_duration));
        assertEquals(View.VISIBLE, view(R.id.operation_layout).getVisibility());
        TestUtil.waitUntil(() -> ((ImageView) view(R.id.control_logo)).getDrawable() != null);
        // the position follows the clock
        int from = player().getCurrentPosition();
        // Three seconds of clock must move the position by exactly 3000 ms.
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
        }
        assertEquals(from + 3000, player().getCurrentPosition());
        // The seek bar and the time text refresh on their own schedule, so the test waits; the
        // pattern accepts 3 to 9 seconds.
        TestUtil.waitUntil(() -> ((SeekBar) view(R.id.control_seek_bar)).getProgress() >= 3000
                && text(R.id.tv_current_position).matches("00:0[3-9]"));

        // the first start shows the swipe hint until it is tapped away
        assertEquals(View.VISIBLE, view(R.id.swipe_hint_layout).getVisibility());
        // Tapping the hint's background hides it and stores swipe_hint_has_shown in the
        // preferences.
        click(R.id.swipe_hint_bg);
        assertEquals(View.GONE, view(R.id.swipe_hint_layout).getVisibility());
        assertTrue(PrefsUtils.getBoolean(app, "swipe_hint_has_shown", false));

        // a favourite deleted elsewhere while this track, not downloaded, plays
        NotificationCenter.getInstance().post(new FavouriteChangeEvent(2));
        // The like icon stays off, because the playing track was never downloaded.
        idle();
        assertEquals(R.drawable.icon_like_false, icon(R.id.btn_like));

        // an online track starts again when it ends
        finishSong();
        // The same online track is playing again after it ended.
        assertEquals("Morning Rain", text(R.id.control_title));
    }

    @Test
    public void trackThatFailsAfterThePlayerClosedChangesNothing() {
        // Counts the AsyncTask pool's finished tasks, so the test can wait for the track lookup
        // started below to end after the panel is gone.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        TrackBean gone = new TrackBean("0099999", null, "Gone", "Nobody", null, null, null);
        gone.setPlatform("4");
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", gone);
        // Idling lets the switch begin before the fragment is removed.
        shadowOf(Looper.getMainLooper()).idle();
        host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        TestUtil.waitUntil(() -> tasks.getCompletedTaskCount() > done);
        idle();
        // The late failure must leave the removed fragment detached and throw nothing.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void audioFocusIsAskedOnEachPlayAndKeptThroughABriefLoss() {
        playOnline("paper");
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The focus request made when playback started.
        ShadowAudioManager.AudioFocusRequest asked = audio.getLastAudioFocusRequest();
        click(R.id.btn_play_pause);
        // Pausing abandons focus with the same listener that requested it.
        assertSame(asked.listener, audio.getLastAbandonedAudioFocusListener());
        click(R.id.btn_play_pause);
        assertTrue(player().isPlaying());
        // Playing again makes a new focus request.
        assertNotSame(asked, audio.getLastAudioFocusRequest());

        // another app takes focus for a moment: the request is kept, as the system tells only a
        // listener that still holds it when focus comes back
        ReflectionHelpers.setField(audio, "lastAbandonedAudioFocusListener", null);
        // The shadow's abandon record was cleared just above, so the assertNull below shows that a
        // transient loss pauses without abandoning focus.
        asked.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(player().isPlaying());
        assertNull(audio.getLastAbandonedAudioFocusListener());
        // Regaining focus resumes playback.
        asked.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void pauseSeekAndPlayResumesAtTheSoughtPosition() {
        playOnline("paper");
        // Plays 5 s before pausing.
        idleFor(5000);
        click(R.id.btn_play_pause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.btn_play_pause));
        SeekBar bar = (SeekBar) view(R.id.song_seek_bar);
        // Calls the listener as a drag would: start tracking, a user change to 9000, then stop
        // tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 9000, true);
        drag.onStopTrackingTouch(bar);
        idle();
        // The seek takes effect while paused, so the position is exactly 9000.
        assertEquals(9000, player().getCurrentPosition());
        // Resuming through the quick bar's button also switches the panel's own button to pause,
        // since both control the same player.
        click(R.id.control_play_pause);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.btn_play_pause));
        int from = player().getCurrentPosition();
        // Playback may have run less than 100 ms before the position is read.
        assertTrue(from >= 9000 && from < 9100);
        idleFor(1000);
        assertEquals(from + 1000, player().getCurrentPosition());
    }

    @Test
    public void notificationSessionAndSleepTimerDriveTheSamePlayer() throws Exception {
        playOnline("neon");
        // Gives the service time to put up its foreground notification.
        idleFor(300);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Neon Rain", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Copper Foxes", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
        // Action 1 toggles play and pause. The list test below shows that action 0 goes back and
        // action 2 goes forward.
        notification.actions[1].actionIntent.send();
        idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_control_play, icon(R.id.control_play_pause));
        // The notification is read again, because pausing rebuilt it with the play icon.
        assertEquals(R.drawable.ic_control_play, notification().actions[1].getIcon().getResId());

        // Media-session commands act on the same player as the panel and the notification.
        sessionCommand("onPlay");
        assertTrue(player().isPlaying());
        sessionCommand("onPause");
        assertFalse(player().isPlaying());
        sessionCommand("onPlay");

        // a 15-minute sleep timer pauses the song after 15 minutes of clock
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class).setup().get();
        // Two taps on views tagged "1" and "2" in SleepTimerActivity set the timer. It is built as
        // a separate activity but acts on the same player.
        timer.getWindow().getDecorView().findViewWithTag("1").performClick();
        timer.getWindow().getDecorView().findViewWithTag("2").performClick();
        // After 14 minutes, or 840000 ms, the song is still playing; the fifteenth minute pauses
        // it.
        for (int minute = 0; minute < 14; minute++) {
            idleFor(60000);
        }
        assertTrue(player().isPlaying());
        idleFor(60000);
        assertFalse(player().isPlaying());
    }

    @Test
    public void downloadThenLike() {
        TrackBean track = playOnline("rain");
        // The like button stays disabled for an online track until it has been downloaded.
        assertFalse(view(R.id.btn_like).isEnabled());
        // The permission is granted before the download tap, so the download runs with it in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click(R.id.btn_download);
        // The download tap starts DownloadActivity with the track as a serializable extra; the
        // activity is built from that same intent.
        Intent sheet = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(track.getTitle(), ((TrackBean) sheet.getSerializableExtra("extra_data_track")).getTitle());
        LinearLayout rows = Robolectric.buildActivity(DownloadActivity.class, sheet).setup().get().findViewById(R.id.main_layout);
        // The rows load asynchronously. Tapping the only row downloads the track, and the panel
        // then enables like and marks the download.
        TestUtil.waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        TestUtil.waitUntil(() -> view(R.id.btn_like).isEnabled());
        assertEquals(R.drawable.ic_download_thin_already, icon(R.id.btn_download));
        assertEquals(R.drawable.icon_like_false, icon(R.id.btn_like));

        // The local path of the downloaded file; favourites are kept by that path.
        String file = FileDataSource.getInstance().getDownloadInfo("sc_1001").getLocalFilePath();
        click(R.id.btn_like);
        // Each like tap toggles the icon and the cache entry for that path.
        TestUtil.waitUntil(() -> icon(R.id.btn_like) == R.drawable.icon_like_true);
        assertTrue(FavouriteCache.getInstance().containsPath(file));
        click(R.id.btn_like);
        TestUtil.waitUntil(() -> icon(R.id.btn_like) == R.drawable.icon_like_false);
        assertFalse(FavouriteCache.getInstance().containsPath(file));
    }

    @Test
    public void otherPanelButtons() {
        playOnline("blue");
        List<Object> heard = new ArrayList<>();
        TopicSubscriber<Object> main = (topic, data) -> heard.add(data);
        NotificationCenter.getInstance().subscribe("event_main_layout_switch", main);
        click(R.id.btn_back);
        // Unsubscribing keeps this listener out of the singleton for later tests.
        NotificationCenter.getInstance().unsubscribe("event_main_layout_switch", main);
        assertEquals(Arrays.asList("switch_collapse_panel"), heard);

        click(R.id.btn_time_off);
        assertEquals(SleepTimerActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, view(R.id.btn_tool_bar_right).getVisibility());
        click(R.id.btn_tool_bar_right);
        Intent equalizer = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, equalizer.getAction());
        // The equalizer intent carries the player's own audio session id.
        assertEquals(player().getMediaPlayer().getAudioSessionId(), equalizer.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        click(R.id.btn_share);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void listModeStepsByButtonsSwipesNotificationSessionAndLoopStyle() throws Exception {
        // Three songs, with the first one current.
        List<Song> songs = playList(0, "1001", "1002", "1003");
        click(R.id.btn_next);
        awaitPlaying(songs.get(1));
        click(R.id.btn_previous);
        awaitPlaying(songs.get(0));
        // Previous from the first song wraps round to the last.
        click(R.id.btn_previous);
        awaitPlaying(songs.get(2));
        // A left drag moves forward, wrapping from the last song to the first; a right drag moves
        // back again.
        swipe(-1);
        awaitPlaying(songs.get(0));
        swipe(1);
        awaitPlaying(songs.get(2));
        notification().actions[2].actionIntent.send();
        awaitPlaying(songs.get(0));
        notification().actions[0].actionIntent.send();
        awaitPlaying(songs.get(2));
        // The session's next command also wraps from the last song to the first.
        sessionCommand("onNext");
        awaitPlaying(songs.get(0));

        // order: a finished song moves on to the next one
        finishSong();
        awaitPlaying(songs.get(1));
        // shuffle: to any song of the list
        click(R.id.btn_loop);
        assertEquals(R.drawable.ic_loop_shuffle, icon(R.id.btn_loop));
        finishSong();
        assertTrue(songs.contains(PlaylistManager.getInstance().getCurrentSong()));
        // repeat one: the same song again
        click(R.id.btn_loop);
        // Repeat-one is stored as 2; the sheet test below stores shuffle as 1.
        assertEquals(2, PrefsUtils.getInt(app, "pref_playlist_loop_style", 0));
        assertEquals(R.drawable.ic_loop_repeat, icon(R.id.btn_loop));
        Song current = PlaylistManager.getInstance().getCurrentSong();
        finishSong();
        awaitPlaying(current);
        click(R.id.btn_loop);
        assertEquals(R.drawable.ic_loop_order, icon(R.id.btn_loop));
    }

    @Test
    public void playlistSheet() {
        // Plays the second of three songs.
        List<Song> songs = playList(1, "1001", "1002", "1003");
        click(R.id.btn_playlist);
        PlaylistActivity sheet = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView rows = sheet.findViewById(R.id.rv_playlist);
        // Three rows, with the current-song mark only on row 1.
        assertEquals(3, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_current).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_current).getVisibility());

        // Tapping row 2 plays it. The 100 ms idle lets the sheet move the mark to the new row.
        rows.getChildAt(2).performClick();
        awaitPlaying(songs.get(2));
        idleFor(100);
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_current).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_current).getVisibility());

        // Deleting row 0 removes that song from PlaylistManager's list and from the sheet.
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        idleFor(100);
        assertEquals(Arrays.asList(songs.get(1), songs.get(2)), PlaylistManager.getInstance().getPlaylist());
        assertEquals(2, rows.getChildCount());

        // From order, one tap switches to shuffle, and the sheet's text and the stored style both
        // follow.
        sheet.findViewById(R.id.tv_loop).performClick();
        assertEquals("Shuffle", ((TextView) sheet.findViewById(R.id.tv_loop)).getText().toString());
        assertEquals(1, PrefsUtils.getInt(app, "pref_playlist_loop_style", 0));

        // Clear empties the list; tapping the blank area finishes the sheet.
        sheet.findViewById(R.id.iv_playlist_clear).performClick();
        idleFor(100);
        assertEquals(0, rows.getChildCount());
        sheet.findViewById(R.id.blank).performClick();
        assertTrue(sheet.isFinishing());
    }
}
