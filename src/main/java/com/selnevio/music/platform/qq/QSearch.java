/*
 * Runs a QQ keyword search through QTask and reports the result to the inherited listener, or
 * reports a failure when the list comes back empty.
 */
package com.selnevio.music.platform.qq;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.SearchExtractor;
import com.wcc.framework.log.NLog;

import java.util.List;

public class QSearch extends SearchExtractor {

    private String keyword;

    private static String TAG = "QSearch";

    @Override
    public void search(final String query) {
        NLog.d(TAG, "search = " + query);

        // The stored keyword is what the listener receives, not the query of the task that
        // finished.
        this.keyword = query;
        QTask qTask = new QTask();
        qTask.setListener(new QTask.IOnSearchResultListener() {
            @Override
            public void onSearchResult(List<TrackBean> beanList) {
                // QTask returns an empty list rather than null on errors, so both network failures
                // and no-match searches end up here.
                if (beanList == null || beanList.size() == 0) {
                    notifySearchFailed(query);
                } else {
                    if (listener != null) {
                        listener.onSearchResult(beanList, keyword);
                    }
                }
            }
        });
        qTask.execute(new String[]{query});
    }

    @Override
    public void cancel() {

    }

    @Override
    public void loadMore(String keyword) {

    }

    @Override
    public void notifySearchFailed(String fallbackKeyword) {
        // search always passes its query here, so a non-null query leads to onSearchFailed. A null
        // argument instead reports a null result list.
        if (fallbackKeyword != null) {
            notifyKeywordFallback();
        } else {
            notifyEmptyResult();
        }
    }

    private void notifyEmptyResult() {
        if (listener != null) {
            listener.onSearchResult(null, keyword);
        }
    }

    private void notifyKeywordFallback() {
        if (listener != null) {
            listener.onSearchFailed(keyword);
        }
    }

}
