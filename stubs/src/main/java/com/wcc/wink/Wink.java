/*
 * Stand-in for com.wcc.wink.Wink, the engine of the private download library "wink" (no registry
 * serves it). It downloads each task over HTTP on a background thread of its own into the task's
 * local file, resumes from what that file already holds (HTTP Range), and keeps its tasks in a
 * small file in the app's files dir, so they outlive the process: a task that was running when
 * the process ended comes back waiting (state 0). Changes go to one WinkListener on the main
 * thread. The states are DownloadInfo's STATE_ values.
 */
package com.wcc.wink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Wink {
    private static final String TAG = "Wink";
    private static Wink instance;

    private final File store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** All tasks, oldest first; guarded by this, as is jobs. */
    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private volatile WinkListener listener;

    private Wink(Context context) {
        store = new File(context.getFilesDir(), "wink_tasks");
        load();
    }

    /**
     * Makes the engine and reads the saved tasks; the app calls this once when it starts.
     */
    public static synchronized void init(Context context) {
        instance = new Wink(context.getApplicationContext());
    }

    public static synchronized Wink getInstance() {
        return instance;
    }

    public void setListener(WinkListener listener) {
        this.listener = listener;
    }

    /**
     * The tasks, oldest first: the live infos, which the engine keeps up to date.
     */
    public synchronized List<DownloadInfo> getTasks() {
        return new ArrayList<>(tasks);
    }

    /**
     * Adds the task, in place of one with the same key, and starts it.
     */
    public void start(DownloadInfo info) {
        synchronized (this) {
            cancel(info.getKey());
            tasks.remove(info);
            tasks.add(info);
        }
        launch(info);
    }

    /**
     * Starts a waiting, paused or failed task again. False when there is no such task, or it runs
     * or has finished.
     */
    public boolean resume(String key) {
        DownloadInfo info = find(key);
        if (info == null) {
            return false;
        }
        int state = info.getDownloadState();
        if (state == DownloadInfo.STATE_CONNECTING || state == DownloadInfo.STATE_DOWNLOADING
                || state == DownloadInfo.STATE_COMPLETED) {
            return false;
        }
        launch(info);
        return true;
    }

    /**
     * Stops a running task; what it has downloaded stays for resume.
     */
    public void pause(String key) {
        DownloadInfo info;
        synchronized (this) {
            info = find(key);
            if (info == null || !cancel(key)) {
                return;
            }
            info.setDownloadState(DownloadInfo.STATE_PAUSED);
            info.getTracer().speed = 0;
        }
        changed(info, null);
    }

    /**
     * Drops the task, stopping it first; with deleteFile its file goes too.
     */
    public void delete(String key, boolean deleteFile) {
        DownloadInfo info;
        synchronized (this) {
            cancel(key);
            info = find(key);
            if (info == null) {
                return;
            }
            tasks.remove(info);
            save();
        }
        if (deleteFile) {
            new File(info.getLocalFilePath()).delete();
        }
    }

    private synchronized DownloadInfo find(String key) {
        for (DownloadInfo info : tasks) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    private void launch(DownloadInfo info) {
        Job job = new Job(info);
        synchronized (this) {
            jobs.put(info.getKey(), job);
            info.setDownloadState(DownloadInfo.STATE_CONNECTING);
        }
        changed(info, null);
        new Thread(job, "wink-" + info.getKey()).start();
    }

    /**
     * Stops the task's job, if it has one; the caller holds the lock. A read that waits on the
     * network is cut off by closing the connection (on another thread, as that may block).
     */
    private boolean cancel(String key) {
        Job job = jobs.remove(key);
        if (job == null) {
            return false;
        }
        job.cancelled = true;
        final HttpURLConnection connection = job.connection;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
        return true;
    }

    private void changed(final DownloadInfo info, final Exception error) {
        save();
        onMainThread(new Runnable() {
            @Override
            public void run() {
                WinkListener l = listener;
                if (l != null) {
                    l.onStateChanged(info, error);
                }
            }
        });
    }

    private void progress(final DownloadInfo info) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                WinkListener l = listener;
                if (l != null) {
                    l.onProgress(info);
                }
            }
        });
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private synchronized void save() {
        File tmp = new File(store.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(new ArrayList<>(tasks));
            out.close();
            out = null;
            if (!tmp.renameTo(store)) {
                throw new IOException("can not write " + store);
            }
        } catch (IOException e) {
            Log.e(TAG, "save tasks", e);
        } finally {
            Streams.closeQuietly(out);
        }
    }

    /**
     * Reads the saved tasks. Running ones were cut off with the process: they wait, holding what
     * their file holds.
     */
    @SuppressWarnings("unchecked")
    private void load() {
        if (!store.isFile()) {
            return;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(store));
            tasks.addAll((List<DownloadInfo>) in.readObject());
        } catch (Exception e) {
            Log.e(TAG, "read tasks", e);
        } finally {
            Streams.closeQuietly(in);
        }
        for (DownloadInfo info : tasks) {
            int state = info.getDownloadState();
            if (state == DownloadInfo.STATE_CONNECTING || state == DownloadInfo.STATE_DOWNLOADING) {
                info.setDownloadState(DownloadInfo.STATE_WAIT);
            }
            if (state != DownloadInfo.STATE_COMPLETED) {
                info.setDownloadedSizeInBytes(new File(info.getLocalFilePath()).length());
            }
        }
    }

    /**
     * One run of a task, from connecting to finished, failed or stopped.
     */
    private final class Job implements Runnable {
        private final DownloadInfo info;
        private volatile HttpURLConnection connection;
        private volatile boolean cancelled;

        Job(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                File file = new File(info.getLocalFilePath());
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("can not make " + dir);
                }
                long from = file.length();
                connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (from > 0) {
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                if (cancelled) {
                    return;
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // the server sends the whole file, not the range
                    from = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + info.getUrl());
                }
                long length = connection.getContentLength();
                in = connection.getInputStream();
                out = new RandomAccessFile(file, "rw");
                out.setLength(from);
                out.seek(from);
                info.setDownloadedSizeInBytes(from);
                info.setTotalSizeInBytes(length < 0 ? 0 : from + length);
                if (!update(DownloadInfo.STATE_DOWNLOADING, null)) {
                    return;
                }
                byte[] buffer = new byte[16 * 1024];
                long mark = System.nanoTime();
                long markBytes = from;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    long done = info.getDownloadedSizeInBytes() + n;
                    info.setDownloadedSizeInBytes(done);
                    long now = System.nanoTime();
                    if (now - mark >= 500000000L) {
                        info.getTracer().speed = (done - markBytes) * 1000000000L / (now - mark);
                        mark = now;
                        markBytes = done;
                        progress(info);
                    }
                }
                long total = info.getTotalSizeInBytes();
                if (total > 0 && info.getDownloadedSizeInBytes() < total) {
                    throw new IOException("connection closed early");
                }
                info.setTotalSizeInBytes(info.getDownloadedSizeInBytes());
                update(DownloadInfo.STATE_COMPLETED, null);
            } catch (IOException | RuntimeException e) {
                if (!cancelled) {
                    Log.w(TAG, "download " + info.getKey() + " failed", e);
                    update(DownloadInfo.STATE_FAILED, e);
                }
            } finally {
                Streams.closeQuietly(in);
                Streams.closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Moves the task on unless it was stopped meanwhile (false then).
         */
        private boolean update(int state, Exception error) {
            synchronized (Wink.this) {
                if (cancelled) {
                    return false;
                }
                if (state != DownloadInfo.STATE_DOWNLOADING) {
                    jobs.remove(info.getKey());
                    info.getTracer().speed = 0;
                }
                info.setDownloadState(state);
            }
            changed(info, error);
            return true;
        }
    }
}
