/*
 * Turns the download engine's callbacks into app events and keeps a split copy of its tasks:
 * completed ones in one list and all others in the other. reload rebuilds both lists from the
 * engine's task list. It runs once at construction, after each delete and on each state change,
 * but not on progress. init has to run first, since it starts the engine before the constructor
 * reads its tasks and registers this object as its listener.
 */
package com.selnevio.music.wink;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.selnevio.music.wink.support.WinkEvent;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.wink.Wink;
import com.wcc.wink.WinkListener;
import com.wcc.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's view of the download engine's tasks: the downloading list (every unfinished task) and
 * the downloaded list, both oldest first, keyed by the resource key. It hears the engine and
 * passes each change on: WinkEvent for a task's row, FileChangeEvent for the lists and counts,
 * and the topic "event_music_download_complete" (with the key) when a file is finished. Started
 * with the app, on the main thread, and used there.
 */
public class FileDataSource implements WinkListener {
    /**
     * Null until init runs, so getInstance must not be used earlier.
     */
    private static FileDataSource instance;

    private final Context context;
    private final List<DownloadInfo> downloadingList = new ArrayList<>();
    private final List<DownloadInfo> downloadedList = new ArrayList<>();

    private FileDataSource(Context context) {
        this.context = context;
        reload();
        Wink.getInstance().setListener(this);
    }

    /**
     * Starts the engine, which reads the tasks saved by the last run.
     */
    public static void init(Context context) {
        Wink.init(context);
        // The application context is kept, since the singleton outlives any screen.
        instance = new FileDataSource(context.getApplicationContext());
    }

    public static FileDataSource getInstance() {
        return instance;
    }

    public List<DownloadInfo> getDownloadingList() {
        // A copy, so a caller may change it freely and a later reload leaves it as it was.
        return new ArrayList<>(downloadingList);
    }

    public List<DownloadInfo> getDownloadedList() {
        return new ArrayList<>(downloadedList);
    }

    public int getDownloadingCount() {
        return downloadingList.size();
    }

    /**
     * Every task, downloading or downloaded.
     */
    public int getTaskCount() {
        return downloadingList.size() + downloadedList.size();
    }

    public DownloadInfo getDownloadInfo(String key) {
        // Searches the engine's current tasks, not the cached lists, so it sees tasks added since
        // the last reload; it returns the first match, or null.
        for (DownloadInfo info : Wink.getInstance().getTasks()) {
            if (info.getKey().equals(key)) {
                return info;
            }
        }
        return null;
    }

    public DownloadInfo getDownloadInfoByPath(String path) {
        for (DownloadInfo info : Wink.getInstance().getTasks()) {
            if (info.getLocalFilePath().equals(path)) {
                return info;
            }
        }
        return null;
    }

    public boolean isDownloaded(String key) {
        DownloadInfo info = getDownloadInfo(key);
        return info != null && info.getDownloadState() == DownloadInfo.STATE_COMPLETED;
    }

    /**
     * Deletes the finished task and its file.
     */
    public void deleteDownloaded(String key) {
        delete(key, true);
    }

    /**
     * Stops the task and deletes it with what it has downloaded.
     */
    public void deleteDownloading(String key) {
        delete(key, true);
    }

    /**
     * Forgets the task; its file stays.
     */
    public void remove(DownloadInfo info) {
        delete(info.getKey(), false);
    }

    /**
     * Order matters: the engine deletes first, the lists are rebuilt from it, and only then is the
     * event posted, so handlers read the new lists.
     */
    private void delete(String key, boolean withFile) {
        Wink.getInstance().delete(key, withFile);
        reload();
        NotificationCenter.getInstance().post(new FileChangeEvent());
    }

    private void reload() {
        // Both lists are rebuilt from scratch in the engine's order, and any state other than
        // STATE_COMPLETED counts as downloading.
        downloadingList.clear();
        downloadedList.clear();
        for (DownloadInfo info : Wink.getInstance().getTasks()) {
            if (info.getDownloadState() == DownloadInfo.STATE_COMPLETED) {
                downloadedList.add(info);
            } else {
                downloadingList.add(info);
            }
        }
    }

    @Override
    public void onProgress(DownloadInfo info) {
        // Progress posts only the row event; the lists are not rebuilt, so the counts stay
        // unchanged.
        NotificationCenter.getInstance().post(WinkEvent.progress(info));
    }

    /**
     * A finished file is also handed to the media scanner, so the local music list finds it.
     */
    @Override
    public void onStateChanged(DownloadInfo info, Exception error) {
        reload();
        NotificationCenter.getInstance().post(WinkEvent.create(info, error));
        NotificationCenter.getInstance().post(new FileChangeEvent());
        if (info.getDownloadState() == DownloadInfo.STATE_COMPLETED) {
            // The cast expects every task's resource to be a MediaResource; any other type throws
            // ClassCastException here.
            MediaResource resource = (MediaResource) info.getResource();
            // The scan uses the resource's MIME type, and no completion callback is passed.
            MediaScannerConnection.scanFile(context, new String[]{info.getLocalFilePath()},
                    new String[]{resource.getMimeType()}, null);
            NotificationCenter.getInstance().publish("event_music_download_complete", info.getKey());
        }
    }
}
