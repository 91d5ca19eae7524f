/*
 * Runs a keyword search on a background XMTask and relays the resulting tracks, with the keyword,
 * to the inherited listener. Each new search cancels the task registered under key "5" and then
 * registers the new one under that key. Null or empty results go through notifySearchFailed
 * instead of onSearchResult.
 */
package com.selnevio.music.platform.xm;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.SearchExtractor;
import com.selnevio.music.util.TaskManager;
import com.wcc.framework.log.NLog;

import java.util.List;

public class XMSearch extends SearchExtractor {
    private static String TAG = "XMSearch";
    private String keyword;

    public XMSearch() {
    }

    @Override
    public void search(final String query) {
        NLog.d(TAG, "search = " + query);
        // Uses the same key the new task is registered under below, which is also the platform
        // string XMTask sets on each track.
        TaskManager.cancelTask("5");
        // Stored in a field; the callback reports this field rather than its captured query, so a
        // result arriving after a later search call carries the newer keyword.
        keyword = query;
        XMTask task = new XMTask();
        task.setListener(new XMTask.IOnSearchResultListener() {
            @Override
            public void onSearchResult(List<TrackBean> tracks) {
                // Null and empty lists both go to notifySearchFailed with the query. The listener's
                // onSearchResult receives only non-empty lists from here.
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
        TaskManager.addTask("5", task);
    }

    private void notifyEmpty() {
        if (listener != null) {
            listener.onSearchResult(null, keyword);
        }
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.onSearchFailed(keyword);
        }
    }

    @Override
    public void notifySearchFailed(String query) {
        // For search(null), encoding the keyword throws inside XMTask, the empty list lands here
        // with a null query and the listener gets a null result list via notifyEmpty; any other
        // query reports onSearchFailed with the stored keyword.
        if (query != null) {
            notifyFailed();
        } else {
            notifyEmpty();
        }
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void cancel() {

    }

}
