/*
 * Stand-in for com.wcc.wink.request.DownloadInfo of the private download library "wink" (no
 * registry serves it): one download task, as the engine (com.wcc.wink.Wink) runs and saves it and
 * as the download rows read it. Two infos are equal when their keys are.
 */
package com.wcc.wink.request;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Known but not running, e.g. a task that was running when the app stopped. */
    public static final int STATE_WAIT = 0;
    /** Started, waiting for the server's answer. */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_COMPLETED = 5;

    private final String key;
    private final String url;
    private final String title;
    private final String localFilePath;
    private final Serializable resource;
    private volatile int state = STATE_WAIT;
    private volatile long totalSize;
    private volatile long downloadedSize;
    private transient Tracer tracer;

    /**
     * @param resource what the task was made from (the app's MediaResource); saved with the task
     */
    public DownloadInfo(String key, String url, String title, String localFilePath, Serializable resource) {
        this.key = key;
        this.url = url;
        this.title = title;
        this.localFilePath = localFilePath;
        this.resource = resource;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public Object getResource() {
        return resource;
    }

    public boolean fromResource(Class<?> type) {
        return type.isInstance(resource);
    }

    /**
     * One of the STATE_ values, 0..5.
     */
    public int getDownloadState() {
        return state;
    }

    public void setDownloadState(int state) {
        this.state = state;
    }

    /**
     * 0 while the size is not known yet.
     */
    public long getTotalSizeInBytes() {
        return totalSize;
    }

    public void setTotalSizeInBytes(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSizeInBytes() {
        return downloadedSize;
    }

    public void setDownloadedSizeInBytes(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Percent done, 0..100.
     */
    public int getDownloadProgress() {
        long total = totalSize;
        return total <= 0 ? 0 : (int) (downloadedSize * 100 / total);
    }

    public synchronized Tracer getTracer() {
        if (tracer == null) {
            tracer = new Tracer();
        }
        return tracer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && key.equals(((DownloadInfo) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * How fast the task runs; not saved.
     */
    public static class Tracer {
        /** Bytes per second over the last half second or so. */
        public volatile long speed;
    }
}
