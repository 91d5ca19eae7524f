/*
 * Checks that postToLooperAndWait returns false instead of blocking when the named looper has quit
 * while its thread is still busy. The call runs on its own executor, so a hang fails through the
 * five-second get timeout rather than stalling the test thread.
 */
package com.selnevio.music.base;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LooperCenterTest {

    @Test
    public void waitingOnALooperThatIsQuittingReturnsAtOnce() throws Exception {
        final LooperCenter center = LooperCenter.getInstance();
        final CountDownLatch quitting = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        center.createLooper("quitting", null);
        // the looper's last task asks it to quit and then holds the thread, so it is alive but
        // takes no more tasks
        while (!center.postToLooper("quitting", () -> {
            Looper.myLooper().quit();
            quitting.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        })) {
            Thread.sleep(5);
        }
        quitting.await(5, TimeUnit.SECONDS);
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            assertFalse(caller.submit(() -> center.postToLooperAndWait("quitting", () -> { }))
                    .get(5, TimeUnit.SECONDS));
        } finally {
            // Release comes first so the held thread can end before quitLooper; otherwise it would
            // sit for up to 10 s.
            release.countDown();
            caller.shutdownNow();
            center.quitLooper("quitting");
        }
    }
}
