/*
 * Drives DownloadActivity in Robolectric against the local stub. The track in the intent extra is
 * resolved through its platform's extractor, and each resource becomes a row in main_layout. A tap
 * starts a real download, which the test follows until the completion topic names the task's key,
 * then checks the file on disk and in FileDataSource. The failure case uses an id on platform "6"
 * that the stub cannot resolve, and expects one hint row and a hidden progress layout.
 */
package com.selnevio.music.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevio.music.R;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.DirType;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.qian.QianConfig;
import com.selnevio.music.stubs.PlatformServer;
import com.selnevio.music.wink.FileDataSource;
import com.wcc.framework.network.HostNameResolver;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.PrefsUtils;
import com.wcc.wink.request.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static com.selnevio.music.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download sheet: a track's resources from its platform's extractor, a tap downloads one.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void pointAtLocalServer() throws IOException {
        base = PlatformServer.start();
        System.setProperty(HostNameResolver.PROPERTY, base);
        // Turns ads on so the sheet's ad_layout receives one child.
        AdManager.getInstance().updateConfig(context, "{\"enabled\":true,\"placements\":[3]}");
    }

    private DownloadActivity open(TrackBean track) {
        Intent intent = new Intent(context, DownloadActivity.class).putExtra(DownloadActivity.EXTRA_DATA_TRACK, track);
        // setup takes the activity through creation to resume, so it starts loading at once.
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void tappedResourceIsDownloadedIntoTheMusicFolder() {
        TrackBean track = new TrackBean("/song/1002", null, "Paper Boats", "Lena Hart", "3:07",
                base + "/audio/rd/1002.mp3", null);
        track.setPlatform("3");
        // 187000 ms agrees with the "3:07" text.
        track.setDuration(187000);
        final AtomicReference<Object> completed = new AtomicReference<>();
        // The completion topic's payload is the finished task's key.
        NotificationCenter.getInstance().subscribe("event_music_download_complete",
                (TopicSubscriber<Object>) (topic, key) -> completed.set(key));

        DownloadActivity activity = open(track);
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.ad_layout)).getChildCount());
        LinearLayout rows = activity.findViewById(R.id.main_layout);
        // Unlike the failure case, the row count is read without waiting.
        assertEquals(1, rows.getChildCount());
        assertEquals("Paper Boats", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        // The tap counter in prefs goes from 0 to 1.
        assertEquals(1, PrefsUtils.getInt(activity, "download_click_times", 0));

        waitUntil(() -> "rd_/song/1002".equals(completed.get()));
        DownloadInfo info = FileDataSource.getInstance().getDownloadInfo("rd_/song/1002");
        File file = new File(info.getLocalFilePath());
        // No download_path pref is set, so the file goes to the music folder under its title, with
        // no " (2)" suffix.
        assertEquals(new File(GlobalContext.getDirectory(DirType.music), "Paper Boats.mp3"), file);
        assertEquals(320256, file.length());
        // The same 320256 bytes on disk and in the task's total show that the whole file arrived.
        assertEquals(320256, info.getTotalSizeInBytes());
        assertEquals(1, FileDataSource.getInstance().getDownloadedList().size());
        // The activity is expected to be finishing only once the main clock has moved 250 ms on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractorFailureShowsTheHint() {
        TrackBean track = new TrackBean("9999", null, "Nowhere", "Nobody", "1:00",
                String.format(QianConfig.linksUrlFormat, "9999"), null);
        track.setPlatform("6");

        DownloadActivity activity = open(track);
        LinearLayout rows = activity.findViewById(R.id.main_layout);
        // The failing extractor answers later, so the test waits for the hint row.
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals(context.getString(R.string.extract_error_hint), ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
    }
}
