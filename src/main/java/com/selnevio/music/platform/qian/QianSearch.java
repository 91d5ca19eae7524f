/*
 * Searches the Qian music API for a keyword and hands back matching tracks as TrackBeans, or a
 * null list when nothing usable comes back. search lazily builds a Retrofit service and queues the
 * request. On a response it maps each song_info entry into a TrackBean whose stream URL is the
 * links lookup that QianDownload later resolves through QianTask. Every failure path goes through
 * notifySearchFailed, which reports a null list with the stored keyword.
 */
package com.selnevio.music.platform.qian;

import android.text.TextUtils;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.http.Connections;
import com.selnevio.music.platform.SearchExtractor;
import com.selnevio.music.service.QianSearchService;
import com.selnevio.music.util.StringUtils;
import com.wcc.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class QianSearch extends SearchExtractor
{

    /**
     * This holds the last query passed to search. Every result and failure is reported under this
     * value rather than the query of the request that finished.
     */
    private String keyword;

    private QianSearchService searchService;

    private static String TAG = "QianSearch";

    @Override
    public void search(final String query)
    {
        NLog.d(TAG, "search = " + query);
        this.keyword = query;
        // The service is created once per instance and reused by later searches.
        if (this.searchService == null)
        {
            this.searchService = Connections.createServiceWithHost(QianSearchService.class, QianConfig.apiBaseUrl);
        }
        // The request is queued asynchronously, and both callbacks route their outcome to the
        // listener.
        this.searchService.ting(query, 20).enqueue(new Callback<QianTrack>()
        {
            @Override
            public void onResponse(Response<QianTrack> response, Retrofit retrofit)
            {
                QianTrack qianTrack = response.body();
                // A missing level anywhere in the response, or an empty song list, counts as a
                // failed search.
                if (qianTrack == null || qianTrack.result == null || qianTrack.result.song_info == null || qianTrack.result.song_info.song_list == null || qianTrack.result.song_info.song_list.size() == 0)
                {
                    notifySearchFailed(query);
                    return;
                }
                List<TrackBean> tracks = new ArrayList<>();
                for (QianTrack.DataBean.SongsBean.SongInfo songInfo : qianTrack.result.song_info.song_list)
                {
                    long duration = 0;
                    try
                    {
                        // file_duration is treated as seconds, as the later multiplication by 1000
                        // shows. An entry whose value doesn't parse, including null, is dropped
                        // rather than given zero length.
                        duration = Long.parseLong(songInfo.file_duration);
                    } catch (NumberFormatException e)
                    {
                        NLog.printStackTrace(e);
                        continue;
                    }
                    // Entries without an id are dropped, because the id forms both the TrackBean
                    // id and its links URL.
                    if (TextUtils.isEmpty(songInfo.song_id))
                    {
                        continue;
                    }
                    // The last two constructor arguments both get the same links lookup; for
                    // example, song id 123 yields the format with songIds=123.
                    TrackBean searchTrack = new TrackBean(String.valueOf(songInfo.song_id), songInfo.pic_small, songInfo.title, songInfo.author, StringUtils.formatMillis(duration * 1000), String.format(QianConfig.linksUrlFormat, songInfo.song_id), String.format(QianConfig.linksUrlFormat, songInfo.song_id));
                    // The cast binds before the multiplication, so the product is computed in int;
                    // for example, 200 seconds gives 200000 ms.
                    searchTrack.setDuration((int) duration * 1000);
                    // These tracks are tagged with platform "6", where QTask tags its tracks with
                    // "4".
                    searchTrack.setPlatform("6");
                    tracks.add(searchTrack);
                }
                if (listener != null){
                    listener.onSearchResult(tracks,keyword);
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                NLog.d(TAG, "error = "+ throwable.getMessage());
                notifySearchFailed(query);
            }

        });
    }

    @Override
    public void cancel()
    {

    }

    @Override
    public void notifySearchFailed(String fallbackKeyword)
    {
        if (listener != null)
        {
            listener.onSearchResult(null, keyword);
        }
    }

    @Override
    public void loadMore(String keyword)
    {

    }
}
