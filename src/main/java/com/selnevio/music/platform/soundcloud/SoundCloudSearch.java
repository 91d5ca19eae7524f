/*
 * Searches SoundCloud tracks through a Retrofit service and converts each usable hit into a
 * TrackBean for the inherited listener. The service is built on the first search and reused
 * afterwards. Each call sends the query with 50 and the client id, and the reply is handled
 * asynchronously in enqueue's callback. A track is kept only when it has a transcoding with the
 * progressive protocol. Failures and replies with no collection are reported as a null result
 * list.
 */
package com.selnevio.music.platform.soundcloud;

import android.text.TextUtils;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.http.Connections;
import com.selnevio.music.platform.SearchExtractor;
import com.selnevio.music.service.SoundCloudSearchService;
import com.selnevio.music.util.StringUtils;
import com.wcc.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SoundCloudSearch extends SearchExtractor {
    private static String LOG_TAG = "SoundCloudSearch";
    /**
     * Latest query. Callbacks read this field, so a slow earlier response is reported under the
     * newer query.
     */
    private String query;
    private SoundCloudSearchService service;


    @Override
    public void onInput(String query) {

    }

    @Override
    public void search(String query) {
        NLog.i(LOG_TAG, "search = " + query);
        this.query = query;
        if (service == null) {
            service = Connections.createServiceWithHost(SoundCloudSearchService.class, SoundCloudConfig.API_BASE_URL);
        }
        Call<SoundCloudTrack> call = service.getTracks(query,50,SoundCloudConfig.CLIENT_ID);
        call.enqueue(new Callback<SoundCloudTrack>() {
            @Override
            public void onResponse(Response<SoundCloudTrack> response, Retrofit retrofit) {
                // A null body, as on an unsuccessful response, takes the same failed path as an
                // empty collection.
                SoundCloudTrack track = response.body();
                if (track == null || track.collection == null || track.collection.size() == 0) {
                    notifySearchFailed(SoundCloudSearch.this.query);
                    return;
                }
                List<TrackBean> list = new ArrayList<>();
                for (SoundCloudTrack.CollectionBean bean : track.collection) {
                    if (bean.media == null || bean.media.transcodings == null || bean.media.transcodings.size() == 0) {
                        continue;
                    }
                    String link = null;
                    // The first progressive transcoding wins. Transcodings with any other protocol
                    // are ignored, and a track with no progressive one is skipped.
                    for (SoundCloudTrack.CollectionBean.MediaBean.TranscodingsBean transcoding : bean.media.transcodings) {
                        if (transcoding.format != null && SoundCloudTrack.PROTOCOL_PROGRESSIVE.equals(transcoding.format.protocol)) {
                            link = transcoding.url;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(link)) {
                        continue;
                    }
                    // A missing user gives an empty author rather than null.
                    String author = bean.user == null ? "" : bean.user.username;
                    // The transcoding link is passed twice; SoundCloudDownload later sends the
                    // stored stream URL with the client id to SCTask to get the playable address.
                    TrackBean item = new TrackBean(String.valueOf(bean.id),
                            bean.artwork_url,
                            bean.title,
                            author,
                            StringUtils.formatMillis(bean.duration),
                            link,
                            link);
                    // The raw millisecond duration is kept beside the formatted string, and
                    // downloads derive seconds from it.
                    item.setDuration(bean.duration);
                    // Platform "1" marks SoundCloud tracks, as "3" marks those from RDTask.
                    item.setPlatform("1");
                    list.add(item);
                }
                // If every track was filtered out, an empty list is reported, not the
                // notifySearchFailed path.
                if (listener != null) {
                    listener.onSearchResult(list,SoundCloudSearch.this.query);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                NLog.d(LOG_TAG,"error = " + error.getMessage());
                notifySearchFailed(SoundCloudSearch.this.query);
            }
        });

    }


    /**
     * Ignores the argument and reports the field query with a null list, so listeners see every
     * failure as a null result, never as onSearchFailed.
     */
    @Override
    public void notifySearchFailed(String query) {
        if (listener != null) {
            listener.onSearchResult(null,this.query);
        }
    }

    @Override
    public void cancel() {

    }
}
