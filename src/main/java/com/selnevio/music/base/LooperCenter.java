/*
 * Keeps one process-wide registry of named background HandlerThreads and a Handler on the main
 * looper. createLooper starts an XHandlerThread and stores it by name. Once prepared, that thread
 * builds its own Handler and then runs an optional prepared task on itself. The postToLooper
 * methods look the name up and return false when the thread is missing, dead, or has not built its
 * Handler yet. Posting straight after createLooper can therefore fail until preparation finishes.
 * quitLooper unregisters a thread, stops it and waits for it to end. quitAllLoopers does this for
 * every thread, with creation switched off meanwhile.
 */
package com.selnevio.music.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.wcc.framework.log.NLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LooperCenter {
    private static final String TAG = "LooperCenter";
    public static final String ioLooperName = "io";
    public static final String timerLooperName = "timer";

    /**
     * Volatile so that the switch made by quitAllLoopers is seen by createLooper callers on other
     * threads.
     */
    private volatile boolean allowCreate = true;

    /**
     * Only createLooper puts into this map, always with XHandlerThread values, which is what the
     * casts in the post methods rely on.
     */
    private Map<String, HandlerThread> loopers = new ConcurrentHashMap<>(10);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LooperCenter() {
    }

    /**
     * The instance is built on the first getInstance call, and JVM class initialisation makes that
     * thread-safe.
     */
    private static class SingleHolder {
        private static LooperCenter instance = new LooperCenter();
    }

    public static LooperCenter getInstance() {
        return SingleHolder.instance;
    }

    /**
     * <p>非线程安全</p>
     */
    public Looper getLooper(String name) {
        // Unlike getOrCreateLooper, a registered but dead thread yields null here.
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return null;
        } else {
            return thread.getLooper();
        }
    }

    /**
     * An existing thread's looper is returned even if it has ended; for a new thread,
     * HandlerThread.getLooper blocks until its looper is prepared. Null while quitAllLoopers has
     * creation disabled.
     */
    public Looper getOrCreateLooper(String name) {
        HandlerThread thread = loopers.get(name);
        if (thread == null) {
            thread = createLooper(name, null);
        }
        // createLooper returns null while creation is disabled, which passes through as a null
        // looper.
        return thread == null ? null : thread.getLooper();
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public boolean postToLooper(String name, Runnable r) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        XHandlerThread t = (XHandlerThread) thread;
        // The handler is assigned in onLooperPrepared on the worker thread, so it is null until
        // that thread has started its looper.
        if (t.handler == null) {
            return false;
        }
        // Handler.post returns false once the looper is quitting, and that is passed back to the
        // caller.
        return t.handler.post(r);
    }

    public boolean postToLooperDelayed(String name, Runnable r, long delayMillis) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        XHandlerThread t = (XHandlerThread) thread;
        if (t.handler == null) {
            return false;
        }
        return t.handler.postDelayed(r, delayMillis);
    }

    /**
     * Blocks the caller until the task has run on the named looper, so it must not be called from
     * that same looper. Returns false at once when the looper no longer takes tasks.
     */
    public boolean postToLooperAndWait(String name, Runnable task) {
        HandlerThread thread = loopers.get(name);
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        XHandlerThread t = (XHandlerThread) thread;
        if (t.handler == null) {
            return false;
        }
        // The wrapper lets this thread block until the looper thread has run the task.
        SyncRunnable runnable = new SyncRunnable(task);
        if (!t.handler.post(runnable)) {
            return false;
        }
        runnable.await();
        return true;
    }

    public synchronized HandlerThread createLooper(String name, Runnable preparedTask) {
        if (!allowCreate) {
            NLog.e(TAG, "not allow create looper");
            return null;
        }

        // Duplicate names return the registered thread, whether or not it is still alive, and do
        // not replace it.
        HandlerThread thread = loopers.get(name);
        if (thread != null) {
            NLog.e(TAG, "the looper(name = %s) exists", name);
            return thread;
        }

        // The thread is registered before start, so its name is visible at once. Its handler
        // appears later, once the thread prepares its looper.
        thread = new XHandlerThread(name, preparedTask);
        loopers.put(name, thread);

        thread.start();

        return thread;
    }

    public synchronized void quitLooper(String name) {
        HandlerThread thread = loopers.get(name);
        if (thread == null) {
            NLog.e(TAG, "the looper(name = %s) not exists", name);
            return;
        }
        // Removed first so that lookups and posts by this name fail immediately.
        loopers.remove(name);
        // quit drops pending messages. join then blocks the caller until the thread has ended, and
        // an InterruptedException from it is swallowed.
        thread.quit();
        try {
            thread.interrupt();
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    public void quitAllLoopers() {
        if (loopers.isEmpty()) {
            return;
        }

        // Blocks createLooper during shutdown, so getOrCreateLooper returns null in that window.
        // Creation is re-enabled afterwards.
        allowCreate = false;

        // quitLooper removes entries from the map, so iterate over a copy of the keys
        Set<String> keys = new HashSet<>(loopers.keySet());
        for (String key : keys) {
            quitLooper(key);
        }

        allowCreate = true;
    }

    private static class XHandlerThread extends HandlerThread {
        final Runnable preparedTask;
        Handler handler;

        public XHandlerThread(String name, Runnable preparedTask) {
            super(name);
            this.preparedTask = preparedTask;
        }

        @Override
        protected void onLooperPrepared() {
            NLog.i(TAG, "the looper(name = %s) prepared!", getName());
            // The handler is created before the prepared task runs, so that task can already post
            // to this looper by name.
            handler = new Handler(getLooper());
            if (preparedTask != null) {
                preparedTask.run();
            }
        }
    }

    /**
     * runTask runs the task and sets done while holding this object's monitor, then wakes waiters.
     * await waits until done, but stops early on any exception, such as an interrupt.
     */
    static class SyncRunnable implements Runnable {
        volatile boolean done;
        final Runnable task;

        public SyncRunnable(Runnable task) {
            this.task = task;
        }

        private void runTask() {
            synchronized (this) {
                task.run();
                done = true;
                notifyAll();
            }
        }

        public void await() {
            synchronized (this) {
                while (!done) {
                    try {
                        // Waits at most 10 ms at a time before re-checking done.
                        wait(10);
                    } catch (Exception ex) {
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            runTask();
        }
    }
}
