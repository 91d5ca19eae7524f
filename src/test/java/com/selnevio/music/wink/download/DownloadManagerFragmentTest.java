/*
 * Robolectric tests of the download manager fragment in a plain FragmentActivity, over real
 * downloads. Finished downloads come from the platform server. Running ones come from a local HTTP
 * server that sends half a file and then holds the connection. Downloads are started with
 * DownloadHelper and tracked through FileDataSource under keys "rd_/song/<id>". The fragment is
 * added only after they reach the wanted state, so the list is built from them. Row views are read
 * from the RecyclerView after draining the main looper, and taps, long presses and dialog
 * confirmations then drive pause, resume, play, open, edit mode and deletion.
 */
package com.selnevio.music.wink.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.TestUtil;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.bean.Song;
import com.selnevio.music.stubs.PlatformServer;
import com.selnevio.music.ui.play.PlaylistManager;
import com.selnevio.music.wink.FileDataSource;
import com.sun.net.httpserver.HttpServer;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.PrefsUtils;
import com.wcc.wink.Wink;
import com.wcc.wink.request.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnevio.music.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download manager hosted in a plain activity, over downloads from the local platform server
 * and from a slow server whose first answer stops halfway (a download caught running).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {
    /**
     * All zero bytes. The first answer stops at half, 100000 bytes, which the list shows as
     * 97.7KB/195.3KB (100000/1024 and 200000/1024).
     */
    private static final byte[] SLOW_AUDIO = new byte[200000];
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Range header of each request in arrival order, or "null" when absent. It is written on
     * server threads and read by the test, hence a thread-safe list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Holds the first answer open after its half. It is released in tearDown, or the wait ends
     * after 20 seconds, so the handler thread ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private ActivityController<FragmentActivity> host;
    private HttpServer slowServer;
    private String slowBase;
    private DownloadManagerFragment fragment;

    @Before
    public void setUp() throws IOException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Placement 1 gives the fragment one view in ad_layout; deletesADownloadingTaskWithItsFile
        // sets placement 3 and sees none.
        AdManager.getInstance().updateConfig(context, "{\"enabled\":true,\"placements\":[1]}");
        // Port 0 lets the system choose a free loopback port, which is read back for slowBase.
        slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowServer.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Expects the open-ended form that the resume sends: bytes=100000- loses its
            // non-digits and starts at 100000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
            // Always announces the whole remaining length, so a first answer that stops at half
            // leaves the download unfinished rather than complete.
            exchange.sendResponseHeaders(range == null ? 200 : 206, SLOW_AUDIO.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A request without Range gets only the first half; a ranged one gets everything
                // from its offset.
                out.write(SLOW_AUDIO, from, range == null ? SLOW_AUDIO.length / 2 : SLOW_AUDIO.length - from);
                out.flush();
                if (range == null) {
                    // Keeps the connection open, so the download stays caught running until the
                    // client hangs up on pause or the latch is released.
                    release.await(20, TimeUnit.SECONDS);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client hung up (paused)
            }
        });
        // A cached pool serves the resume while the first handler is still blocked; daemon threads
        // keep a stuck handler from holding the JVM open.
        slowServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        slowServer.start();
        slowBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + slowServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The activity goes first, then the latch frees any handler still blocked, before the
        // server stops.
        host.destroy();
        release.countDown();
        slowServer.stop(0);
    }

    /** A finished download of a catalogue track of the platform server. */
    private DownloadInfo downloaded(String id, String title) throws IOException {
        DownloadHelper.download(host.get(), TestUtil.resource(id, title, PlatformServer.start() + "/audio/rd/" + id + ".mp3"));
        // Waits until FileDataSource marks the key finished, so the info is read only after the
        // download has completed.
        waitUntil(() -> FileDataSource.getInstance().isDownloaded("rd_/song/" + id));
        return FileDataSource.getInstance().getDownloadInfo("rd_/song/" + id);
    }

    /** A download of the slow server, caught running halfway. */
    private DownloadInfo running(String id) {
        DownloadHelper.download(host.get(), TestUtil.resource(id, "Slow " + id, slowBase + "/audio/" + id + ".mp3"));
        // The task record can be fetched right after the request is made. The wait then holds
        // until it is in state 2 with exactly the first half received, while the server blocks.
        DownloadInfo info = FileDataSource.getInstance().getDownloadInfo("rd_/song/" + id);
        waitUntil(() -> info.getDownloadState() == 2 && info.getDownloadedSizeInBytes() == SLOW_AUDIO.length / 2);
        return info;
    }

    private void open() {
        fragment = new DownloadManagerFragment();
        // commitNow creates the view synchronously; the idle lets the list load and bind its rows.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position, int id) {
        // Drains the main looper first, because findViewHolderForAdapterPosition gives null for a
        // row not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.recycle_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // right_text is the confirming button of the latest dialog.
        dialog.findViewById(R.id.right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsDownloadingAboveDownloadedAndPlaysATappedFile() throws IOException {
        DownloadInfo done = downloaded("1002", "Paper Boats");
        running("9001");
        final AtomicReference<Object> switched = new AtomicReference<>();
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand",
                (TopicSubscriber<Object>) (topic, data) -> switched.set(topic));
        open();

        // With placement 1, the fragment holds one ad view.
        assertEquals(1, ((FrameLayout) fragment.getView().findViewById(R.id.ad_layout)).getChildCount());
        // Downloading rows come first, under a header that counts them.
        assertEquals("Downloading (1)", text(0, R.id.item_group));
        assertEquals("Slow 9001", text(0, R.id.item_title));
        assertEquals("97.7KB/195.3KB", text(0, R.id.item_downloaded));
        assertTrue(text(0, R.id.item_speed).endsWith("/s"));
        assertEquals("Downloaded (1)", text(1, R.id.item_group));
        assertEquals("Paper Boats", text(1, R.id.item_title));
        // A finished row shows the file size in 1024-byte units instead of progress.
        assertEquals("312.8KB", text(1, R.id.item_size));

        // Tapping a finished row plays that single file outside playlist mode and publishes the
        // switch event that the subscriber records.
        row(1, R.id.item_downloaded_container).performClick();
        Song song = PlaylistManager.getInstance().getCurrentSong();
        assertEquals(done.getLocalFilePath(), song.path);
        assertEquals(1, PlaylistManager.getInstance().getPlaylist().size());
        assertFalse(PlaylistManager.getInstance().isPlaylistMode());
        assertEquals("event_switch_current_playing_by_hand", switched.get());
    }

    @Test
    public void tapPausesThenResumesADownloadIntoTheChosenFolder() {
        File folder = new File(context.getFilesDir(), "Download");
        // With mode 1 and a download_path set, the finished file is written to that folder and
        // named after the title, as checked below.
        PrefsUtils.putInt(context, "mode", 1);
        PrefsUtils.putString(context, "download_path", folder.getAbsolutePath());
        DownloadInfo info = running("9002");
        open();

        row(0, R.id.item_downloading_container).performClick();
        // The first tap pauses the running task at once, and the row shows Paused.
        assertEquals(3, info.getDownloadState());
        assertEquals("Paused", text(0, R.id.item_speed));

        row(0, R.id.item_downloading_container).performClick();
        waitUntil(() -> info.getDownloadState() == 5);
        // There are two requests: the first without Range and the resume from byte 100000, so the
        // half already written is kept rather than fetched again.
        assertEquals("[null, bytes=100000-]", ranges.toString());
        assertEquals(new File(folder, "Slow 9002.mp3").getAbsolutePath(), info.getLocalFilePath());
        assertEquals(SLOW_AUDIO.length, new File(info.getLocalFilePath()).length());
        // Once finished, the task leaves the downloading group, and the count of downloading tasks
        // is zero.
        assertEquals("Downloaded (1)", text(0, R.id.item_group));
        assertEquals(0, FileDataSource.getInstance().getDownloadingCount());
    }

    @Test
    public void tapOnARowThatFinishedBeforeTheListReloadsOpensItsFile() throws InterruptedException {
        DownloadInfo info = running("9006");
        open();
        View row = row(0, R.id.item_downloading_container);
        row.performClick(); // pause
        // The loop below sleeps without draining the main looper, so the row keeps its binding as
        // a downloading row when it is tapped.
        row.performClick(); // resume: the rest arrives while the main thread has not run yet
        for (long end = System.currentTimeMillis() + 20000; info.getDownloadState() != 5; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // A tap on that stale row finds the task finished and opens its file with ACTION_VIEW
        // instead of pausing it.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("Slow 9006.mp3", opened.getData().getLastPathSegment());
        assertTrue(FileDataSource.getInstance().isDownloaded(info.getKey()));
    }

    @Test
    public void deletesADownloadingTaskWithItsFile() {
        // With placement 3 only, the fragment shows no ad view.
        AdManager.getInstance().updateConfig(context, "{\"enabled\":true,\"placements\":[3]}");
        DownloadInfo info = running("9003");
        open();
        assertEquals(0, ((FrameLayout) fragment.getView().findViewById(R.id.ad_layout)).getChildCount());

        row(0, R.id.item_downloading_delete).performClick();
        confirmDialog();
        // Confirming removes the task, deletes its half-written file and leaves the empty-list
        // view showing.
        assertEquals(0, FileDataSource.getInstance().getTaskCount());
        assertFalse(new File(info.getLocalFilePath()).exists());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.item_no_content).getVisibility());
    }

    @Test
    public void longPressEditsThenBackLeavesThenSelectAllDeletes() throws IOException {
        DownloadInfo first = downloaded("1001", "Morning Rain");
        DownloadInfo second = downloaded("1003", "City of Glass");
        final AtomicReference<Object> switched = new AtomicReference<>();
        NotificationCenter.getInstance().subscribe("event_main_layout_switch",
                (TopicSubscriber<Object>) (topic, data) -> switched.set(data));
        Song playing = PlaylistManager.getInstance().getCurrentSong();
        open();

        // A long press enters edit mode and selects only that row, without starting playback.
        longPress(row(0, R.id.item_downloaded_container));
        assertTrue(fragment.isEditMode());
        // selectedItems is static on FileViewHolder and keyed by download key.
        assertEquals("[rd_/song/1001]", FileViewHolder.selectedItems.keySet().toString());
        assertSame(playing, PlaylistManager.getInstance().getCurrentSong());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.delete_layout).getVisibility());

        // The first back only leaves edit mode and clears the selection; the second posts
        // switch_last_fragment on event_main_layout_switch.
        fragment.handleBack();
        assertFalse(fragment.isEditMode());
        assertTrue(FileViewHolder.selectedItems.isEmpty());
        assertNull(switched.get());
        fragment.handleBack();
        assertEquals("switch_last_fragment", switched.get());

        longPress(row(1, R.id.item_downloaded_container));
        // Select all, from the first row, selects both finished tasks, and the delete button shows
        // the count.
        row(0, R.id.item_delete_all).performClick();
        assertEquals(2, FileViewHolder.selectedItems.size());
        assertEquals("Delete (2)", ((TextView) fragment.getView().findViewById(R.id.delete_btn)).getText().toString());
        fragment.getView().findViewById(R.id.delete_btn).performClick();
        confirmDialog();
        assertEquals(0, FileDataSource.getInstance().getTaskCount());
        // Both files are gone, and edit mode ends after the deletion.
        assertFalse(new File(first.getLocalFilePath()).exists() || new File(second.getLocalFilePath()).exists());
        assertFalse(fragment.isEditMode());
    }

    @Test
    public void listsAndCountsSurviveARestart() throws IOException {
        downloaded("1005", "Rain on the Roof");
        running("9004");
        DownloadInfo paused = running("9005");
        // Paused before the restart, so its stored state differs from the running one.
        Wink.getInstance().pause(paused.getKey());

        // Initialising FileDataSource again rebuilds its lists from what was stored, as a restart
        // would.
        FileDataSource.init(context);
        FileDataSource data = FileDataSource.getInstance();
        assertEquals(3, data.getTaskCount());
        assertEquals(2, data.getDownloadingCount());
        assertEquals("rd_/song/1005", data.getDownloadedList().get(0).getKey());
        assertTrue(data.isDownloaded("rd_/song/1005"));
        List<DownloadInfo> downloading = data.getDownloadingList();
        // The task that was running comes back in state 0 but keeps its 100000 bytes; the paused
        // one keeps state 3.
        assertEquals("rd_/song/9004 0 100000", downloading.get(0).getKey() + " " + downloading.get(0).getDownloadState()
                + " " + downloading.get(0).getDownloadedSizeInBytes());
        assertEquals("rd_/song/9005 3", downloading.get(1).getKey() + " " + downloading.get(1).getDownloadState());
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it, as a user does. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper's clock 100 ms past the long-press timeout, so the long-press
        // callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the up event queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
