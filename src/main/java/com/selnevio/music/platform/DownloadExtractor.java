/*
 * Gives every platform's download extractor one callback slot, set with setCallback before extract
 * runs. Subclasses report through the protected listener field.
 */
package com.selnevio.music.platform;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.wink.Video;

/**
 * Resolves a search result to a Video whose resources can be played or downloaded. The result
 * arrives on the main thread; a null Video or one without resources means it could not be
 * resolved.
 */
public abstract class DownloadExtractor {
    protected IOnGetDownloadUrlCallBack listener;

    public void setCallback(IOnGetDownloadUrlCallBack callback) {
        this.listener = callback;
    }

    /**
     * Runs on the caller's thread, and the result comes back later through listener, so the
     * callback has to be set first.
     */
    public abstract void extract(TrackBean track);

    public interface IOnGetDownloadUrlCallBack {
        void onSuccess(Video video);

        void onFailure();
    }
}
