/*
 * Shared test helpers: waitUntil polls a condition while draining Robolectric's paused main
 * looper, and resource builds an MP3 resource already added to its own video.
 */
package com.selnevio.music;

import android.os.Looper;

import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.Video;
import com.selnevio.music.wink.VideoSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, its clock moving on as time passes on a device, until a condition holds,
 * for work that finishes on background threads.
 */
public final class TestUtil {
    private TestUtil() {
    }

    public static void waitUntil(Callable<Boolean> condition) {
        // Wall-clock limit of 30 s. Each round moves the looper clock 20 ms, then sleeps 20 ms so
        // background threads can post back to the main thread.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A condition that throws, or an interrupted sleep, fails the test with the cause
            // attached.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A downloadable MP3 of a track as the rilds platform describes it. */
    public static MediaResource resource(String id, String title, String url) {
        Video video = new Video(VideoSource.rd);
        video.vid = "/song/" + id;
        video.title = title;
        // The text and the seconds agree: 3 min 7 s is 187 s.
        video.duration = "03:07";
        video.durationSeconds = 187;
        MediaResource resource = new MediaResource(video);
        resource.name = title;
        resource.url = url;
        resource.ext = "mp3";
        resource.setMimeType("audio/mpeg");
        video.addResource(resource);
        return resource;
    }
}
