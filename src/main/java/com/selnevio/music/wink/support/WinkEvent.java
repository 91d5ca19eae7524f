/*
 * Immutable message carrying one task's DownloadInfo and, for state changes only, the failure
 * cause; progress events always have a null error. The private constructor leaves create and
 * progress as the only ways to build one, which keeps type and error consistent.
 */
package com.selnevio.music.wink.support;

import com.wcc.wink.request.DownloadInfo;

/**
 * A change of one download task, posted by FileDataSource: new bytes (TYPE_PROGRESS) or a new
 * state (TYPE_STATE). The download list refreshes the task's row on it.
 */
public class WinkEvent {
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_STATE = 2;

    public final int type;
    public final DownloadInfo info;
    /**
     * Why the task failed, with a state change to failed; else null.
     */
    public final Exception error;

    private WinkEvent(int type, DownloadInfo info, Exception error) {
        this.type = type;
        this.info = info;
        this.error = error;
    }

    /**
     * A state change of the task.
     */
    public static WinkEvent create(DownloadInfo info, Exception error) {
        return new WinkEvent(TYPE_STATE, info, error);
    }

    public static WinkEvent progress(DownloadInfo info) {
        return new WinkEvent(TYPE_PROGRESS, info, null);
    }
}
