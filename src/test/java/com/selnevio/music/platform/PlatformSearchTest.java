/*
 * Every search and resolve here goes to PlatformServer, a local stub whose address is placed in
 * HostNameResolver's system property before each test. searchTab runs BothSearch for the platform
 * at a tab position and waits for either callback; resolve does the same with the extractor
 * ExtractorGetter picks for a track's platform string. assertResolvesToAudio then fetches the
 * resolved URL and checks its headers and first bytes, so a resolve that points at the wrong file
 * fails. A separate test covers how updatePlatforms turns a comma list into tab positions.
 */
package com.selnevio.music.platform;

import android.content.Context;

import com.selnevio.music.TestUtil;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.stubs.PlatformServer;
import com.selnevio.music.util.ConstantUtils;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.Video;
import com.wcc.framework.network.HostNameResolver;
import com.wcc.framework.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each search tab against the local platform server, then the found track resolved to audio, as
 * the result list, the player and the download page do.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtLocalServer() throws IOException {
        // start returns the stub's base address; setting it before each test keeps every request
        // off the network.
        System.setProperty(HostNameResolver.PROPERTY, PlatformServer.start());
    }

    @Test
    public void soundCloudFindsAndResolves() throws IOException {
        List<TrackBean> tracks = searchTab(0, "rain");
        // assertTitles compares index by index, so the order the stub returns is part of the
        // check.
        assertTitles(tracks, "Morning Rain", "Rain on the Roof", "Neon Rain");
        TrackBean track = tracks.get(0);
        assertEquals("1", track.getPlatform());
        assertEquals("Lena Hart", track.getAuthor());
        assertTrue(track.getImage().endsWith("/cover/1001.png"));
        assertEquals("03:25", track.getTimestamp());
        // Here the resolved duration equals the search timestamp, whereas the tabs at positions 1
        // to 3 resolve with "00:00".
        assertResolvesToAudio(track, "sc_1001", "03:25");
    }

    @Test
    public void rildsFindsByArtistAndResolves() throws IOException {
        List<TrackBean> tracks = searchTab(1, "lena hart");
        assertTitles(tracks, "Morning Rain", "Paper Boats");
        assertEquals("3", tracks.get(1).getPlatform());
        assertEquals("3:07", tracks.get(1).getTimestamp());
        // The search shows "3:07" but the resolved video has "00:00", so the two durations come
        // from different data.
        assertResolvesToAudio(tracks.get(1), "rd_/song/1002", "00:00");
    }

    @Test
    public void qqFindsAndResolvesThroughItsStreamKey() throws IOException {
        List<TrackBean> tracks = searchTab(2, "Copper Foxes");
        assertTitles(tracks, "Electric Summer");
        assertEquals("4", tracks.get(0).getPlatform());
        assertEquals("The Copper Foxes", tracks.get(0).getAuthor());
        // The leading zeros in the expected key show that the stream id stays text.
        assertResolvesToAudio(tracks.get(0), "q_0031007", "00:00");
    }

    @Test
    public void xiamiFindsAndResolves() throws IOException {
        List<TrackBean> tracks = searchTab(3, "blue");
        assertTitles(tracks, "Blue Hour");
        assertEquals("5", tracks.get(0).getPlatform());
        assertTrue(tracks.get(0).getImage().endsWith("/cover/1010.png"));
        assertResolvesToAudio(tracks.get(0), "xm_1010", "00:00");
    }

    @Test
    public void qianqianFindsAndResolvesThroughItsLinks() throws IOException {
        List<TrackBean> tracks = searchTab(4, "wildflower");
        assertTitles(tracks, "Wildflower");
        assertEquals("6", tracks.get(0).getPlatform());
        assertEquals("03:35", tracks.get(0).getTimestamp());
        assertResolvesToAudio(tracks.get(0), "qian_1011", "03:35");
    }

    @Test
    public void qqTrackWithoutAStreamPathFailsToResolve() {
        // An id the stub has no stream path for, with the other fields null; resolve must end in
        // onFailure rather than wait out the 30 s.
        TrackBean track = new TrackBean("0099999", null, "Gone", "Nobody", null, null, null);
        track.setPlatform("4");
        assertEquals("failed", resolve(track));
    }

    @Test
    public void keywordMissingOnQqIsFoundByTheDefaultSearch() {
        List<TrackBean> tracks = searchTab(2, "harbour");
        assertTitles(tracks, "Harbour Lights");
        // Tab 2 finds nothing for "harbour", yet a result arrives tagged "3", so the search moved
        // on to that platform.
        assertEquals("3", tracks.get(0).getPlatform());
    }

    @Test
    public void keywordWithNoMatchEndsInFailed() {
        // An empty list counts whether it came from onFailed or from an empty success.
        for (int position = 0; position < SearchPlatformManager.getInstance().getPlatformCount(); position++) {
            assertTrue(searchTab(position, "zzyzx").isEmpty());
        }
    }

    @Test
    public void platformListFollowsTheConfig() {
        SearchPlatformManager manager = SearchPlatformManager.getInstance();
        try {
            // Spaces are trimmed and "9" and the second "6" are dropped, leaving position 0 → "6"
            // and position 1 → "4", while position 2 gives null. The raw string is still stored in
            // prefs.
            manager.updatePlatforms(" 6, 4,9,6", context);
            assertEquals(2, manager.getPlatformCount());
            assertEquals("6", manager.getPlatform(0, context));
            assertEquals("4", manager.getPlatform(1, context));
            assertNull(manager.getPlatform(2, context));
            assertEquals(" 6, 4,9,6", PrefsUtils.getString(context, ConstantUtils.PLATFORMS_LOCAL));
        } finally {
            // Runs in finally so later tests get the default list back; an empty string restores
            // five platforms.
            manager.updatePlatforms("", context);
        }
        assertEquals(5, manager.getPlatformCount());
    }

    /**
     * The search a result page runs; an empty list when it ends in onFailed.
     */
    private List<TrackBean> searchTab(int position, String keyword) {
        // Callbacks may come on another thread; null means no answer yet.
        final AtomicReference<List<TrackBean>> result = new AtomicReference<>();
        BothSearch search = new BothSearch();
        search.setCallback(new BothSearch.IOnBothSearchCallback() {
            @Override
            public void onSuccess(List<TrackBean> trackBeans) {
                result.set(trackBeans);
            }

            @Override
            public void onFailed() {
                result.set(Collections.<TrackBean>emptyList());
            }
        });
        // getPlatform turns the tab position into the platform string the search takes.
        search.search(keyword, SearchPlatformManager.getInstance().getPlatform(position, context));
        TestUtil.waitUntil(() -> result.get() != null);
        return result.get();
    }

    private static void assertTitles(List<TrackBean> tracks, String... titles) {
        assertEquals(titles.length, tracks.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tracks.get(i).getTitle());
        }
    }

    /**
     * Resolves the track as the player and the download page do: its video, or "failed".
     */
    private Object resolve(TrackBean track) {
        final AtomicReference<Object> result = new AtomicReference<>();
        DownloadExtractor extractor = ExtractorGetter.getExtractor(context, track.getPlatform());
        extractor.setCallback(new DownloadExtractor.IOnGetDownloadUrlCallBack() {
            @Override
            public void onSuccess(Video video) {
                result.set(video);
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }
        });
        extractor.extract(track);
        TestUtil.waitUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Resolves the track and reads its one resource.
     */
    private void assertResolvesToAudio(TrackBean track, String key, String duration) throws IOException {
        Object resolved = resolve(track);
        assertTrue("resolved: " + resolved, resolved instanceof Video);
        Video video = (Video) resolved;
        assertEquals(track.getTitle(), video.title);
        assertEquals(duration, video.duration);
        assertEquals(1, video.resources.size());
        MediaResource resource = video.resources.get(0);
        assertEquals(key, resource.getKey());
        assertEquals("audio/mpeg", resource.getMimeType());
        // A real HTTP request to the stub, so the resource URL itself is checked, not just its
        // metadata.
        HttpURLConnection connection = (HttpURLConnection) new URL(resource.getUrl()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals("audio/mpeg", connection.getContentType());
            assertTrue(connection.getContentLength() > 100000);
            // 0xFF 0xFB opens an MPEG-1 Layer III frame header without CRC, so the body is MP3
            // audio rather than an error page.
            assertEquals(0xFF, in.read());
            assertEquals(0xFB, in.read());
        }
    }
}
