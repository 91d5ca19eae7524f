/*
 * Runs one SearchExtractor for the chosen platform and reports to the callback through the
 * listener it installs. Only onSearchFailed from the first extractor starts a second, default
 * search. An empty or null result list, and a failure of that second search, both end in onFailed.
 */
package com.selnevio.music.platform;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.qian.QianSearch;
import com.selnevio.music.platform.qq.QSearch;
import com.selnevio.music.platform.rilds.RDSearch;
import com.selnevio.music.platform.soundcloud.SoundCloudSearch;
import com.selnevio.music.platform.xm.XMSearch;
import com.selnevio.music.platform.yt.DefaultSearch;

import java.util.List;

/**
 * Searches a platform for a keyword and, when the platform finds nothing for it, the default
 * search as well. Results arrive on the main thread.
 */
public class BothSearch {
    /**
     * May stay null; results that arrive while it is null are dropped.
     */
    private IOnBothSearchCallback callback;

    public void setCallback(IOnBothSearchCallback callback) {
        this.callback = callback;
    }

    /**
     * @param platform a platform id (see SearchPlatformManager)
     */
    public void search(String keyword, String platform) {
        search(keyword, createExtractor(platform), false);
    }

    /**
     * isFallback tells the shared listener whether this run is the retry, so at most one fallback
     * search follows the first one.
     */
    private void search(final String keyword, SearchExtractor extractor, final boolean isFallback) {
        extractor.setListener(new SearchExtractor.OnSearchListener() {
            @Override
            public void onSearchResult(List<TrackBean> tracks, String query) {
                if (callback == null) {
                    return;
                }
                // Null and empty lists are reported the same way, as onFailed, and neither starts
                // a fallback.
                if (tracks == null || tracks.isEmpty()) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(tracks);
                }
            }

            @Override
            public void onSearchFailed(String query) {
                // For example, platform "4" runs QSearch; if it fails, DefaultSearch runs with
                // isFallback true; if that fails too, onSearchResult(null) sends onFailed. An
                // unknown id already starts with DefaultSearch, so its fallback runs the default
                // search a second time.
                if (isFallback) {
                    onSearchResult(null, query);
                } else {
                    search(keyword, new DefaultSearch(), true);
                }
            }
        });
        // The listener is set before search starts, so an extractor that answers right away still
        // reaches it.
        extractor.search(keyword);
    }

    private static SearchExtractor createExtractor(String platform) {
        // Null is mapped to "" because a switch on a null String throws NullPointerException; "2"
        // and any unlisted id fall to the default search.
        switch (platform == null ? "" : platform) {
            case "1":
                return new SoundCloudSearch();
            case "3":
                return new RDSearch();
            case "4":
                return new QSearch();
            case "5":
                return new XMSearch();
            case "6":
                return new QianSearch();
            default:
                return new DefaultSearch();
        }
    }

    public interface IOnBothSearchCallback {
        void onSuccess(List<TrackBean> trackBeans);

        void onFailed();
    }
}
