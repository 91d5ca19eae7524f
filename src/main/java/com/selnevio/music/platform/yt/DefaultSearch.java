/*
 * Runs a keyword search through RDTask and forwards non-empty results, tagged with the keyword, to
 * the inherited listener. Unlike XMSearch, no task is registered with TaskManager or cancelled, so
 * overlapping searches all call back, each reporting the most recently stored keyword. Null or
 * empty results are routed through notifySearchFailed.
 */
package com.selnevio.music.platform.yt;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.SearchExtractor;
import com.selnevio.music.platform.rilds.RDTask;
import com.wcc.framework.log.NLog;

import java.util.List;

public class DefaultSearch extends SearchExtractor {
    private static String TAG = "RildsSearch";
    private String keyword;

    public DefaultSearch() {
    }

    @Override
    public void search(final String query) {
        NLog.d(TAG, "search = " + query);
        startSearch(query);
    }

    private void startSearch(final String query) {
        // The callback reports this field rather than the captured query, so a later search call
        // changes the keyword an earlier pending result is reported with.
        keyword = query;
        RDTask task = new RDTask();
        task.setListener(new RDTask.IOnSearchResultListener() {
            @Override
            public void onSearchResult(List<TrackBean> tracks) {
                // Null and empty lists go to notifySearchFailed with the query. Only non-empty lists
                // reach the listener's onSearchResult.
                if (tracks == null || tracks.size() == 0) {
                    notifySearchFailed(query);
                } else {
                    if (listener != null) {
                        listener.onSearchResult(tracks, keyword);
                    }
                }
            }
        });
        task.execute(query);
    }

    @Override
    public void notifySearchFailed(String query) {
        // A null query routes to notifyEmpty, giving the listener a null list; any other query
        // routes to onSearchFailed with the stored keyword.
        if (query != null) {
            notifyFailed();
        } else {
            notifyEmpty();
        }
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.onSearchFailed(keyword);
        }
    }

    private void notifyEmpty() {
        if (listener != null) {
            listener.onSearchResult(null, keyword);
        }
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void cancel() {

    }

}
