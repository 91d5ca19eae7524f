/*
 * Runs a keyword search through the scraping task RDTask and reports to the inherited search
 * listener. Each search first cancels whatever task is registered under key "3", then registers
 * the new one after starting it. A null or empty list from the task is routed through
 * notifySearchFailed instead of being passed on.
 */
package com.selnevio.music.platform.rilds;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.SearchExtractor;
import com.selnevio.music.util.TaskManager;
import com.wcc.framework.log.NLog;

import java.util.List;

public class RDSearch extends SearchExtractor {
    private static String LOG_TAG = "RildsSearch";
    /**
     * Latest query started. Callbacks read it through RDSearch.this, so a result arriving late is
     * reported under the newest query.
     */
    private String query;


    @Override
    public void onInput(String query) {

    }

    @Override
    public void search(String query) {
        NLog.i(LOG_TAG, "search = " + query);
        performSearch(query);
    }

    private void performSearch(String query) {
        // Key "3" is the same platform id RDTask stamps on every track it builds.
        TaskManager.cancelTask("3");
        RDTask searchTask = new RDTask();
        this.query = query;
        searchTask.setListener(new RDTask.IOnSearchResultListener() {
            @Override
            public void onSearchResult(List<TrackBean> list) {
                if (list == null || list.size() == 0) {
                    notifySearchFailed(RDSearch.this.query);
                } else {
                    if (listener != null) {
                        listener.onSearchResult(list, RDSearch.this.query);
                    }
                }
            }
        });
        searchTask.execute(query);
        TaskManager.addTask("3", searchTask);
    }

    /**
     * A non-null query leads to onSearchFailed, and a null one to onSearchResult with a null list.
     * Both notify methods report the field query, not this argument.
     */
    @Override
    public void notifySearchFailed(String query) {
        if (query != null) {
            notifyRetry();
        } else {
            notifyNoResults();
        }
    }

    private void notifyNoResults() {
        if (listener != null) {
            listener.onSearchResult(null, query);
        }
    }

    private void notifyRetry() {
        if (listener != null) {
            listener.onSearchFailed(query);
        }
    }

    @Override
    public void cancel() {

    }
}
