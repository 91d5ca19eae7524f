/*
 * Sets the contract between a platform search and its caller. The caller installs an
 * OnSearchListener before calling search, and the subclass answers through it later. The optional
 * hooks do nothing here and are overridden where a platform supports them.
 */
package com.selnevio.music.platform;

import com.selnevio.music.bean.TrackBean;

import java.util.List;

/**
 * Searches one platform for a keyword. Subclasses report to {@link #listener} on the main thread:
 * the tracks found, or that the keyword found nothing there so another search may be tried.
 */
public abstract class SearchExtractor {
    /**
     * Set before search; subclasses call it to deliver the result or the failure.
     */
    protected OnSearchListener listener;

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public abstract void search(String keyword);

    /**
     * Called by the subclass when its search found nothing for the keyword.
     */
    public void notifySearchFailed(String keyword) {
    }

    /**
     * cancel, loadMore, onInput and onFailure do nothing in this class; calling them on a subclass
     * that does not override them has no effect.
     */
    public void cancel() {
    }

    public void loadMore(String keyword) {
    }

    public void onInput(String input) {
    }

    public void onFailure(String message) {
    }

    public interface OnSearchListener {
        /**
         * The tracks found for the keyword; null or empty when there are none.
         */
        void onSearchResult(List<TrackBean> tracks, String keyword);

        /**
         * Nothing found for the keyword on this platform; another platform may have it.
         */
        void onSearchFailed(String keyword);
    }
}
