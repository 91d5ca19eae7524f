/*
 * Queries the QQ search endpoint for a keyword on a background thread and turns the JSON reply
 * into free-to-play TrackBeans. Each bean carries only the id, title and first singer. execute
 * takes a one-element String array; doInBackground runs searchTracks, and onPostExecute hands the
 * list to the listener on the main thread. The result is never null: errors and empty replies give
 * an empty list, or whatever tracks were collected before the error.
 */
package com.selnevio.music.platform.qq;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnevio.music.bean.TrackBean;
import com.google.gson.Gson;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.HostNameResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QTask extends AsyncTask {

    /**
     * This is read only in onPostExecute, so a listener set after execute but before completion is
     * still used.
     */
    private IOnSearchResultListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires that execute was called with an actual String[], as QSearch does.
        return runSearch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object trackList) {
        // The cast is unchecked, but the value is always the list built by searchTracks.
        notifySearchResults((List<TrackBean>) trackList);
    }

    protected List<TrackBean> runSearch(String... params)
    {
        String keyword = params[0];
        return searchTracks(keyword);
    }

    private List<TrackBean> searchTracks(String keyword)
    {
        List<TrackBean> tracks = new ArrayList<>();
        HttpURLConnection conn = null;
        try
        {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            // The request asks for page 1 with up to 50 hits. The keyword is encoded as UTF-8 form
            // data; for example, a space becomes a plus sign.
            String url = "http://c.y.qq.com/soso/fcgi-bin/search_for_qq_cp?p=1&format=json&n=50&w=" + URLEncoder.encode(keyword, "UTF-8");
            // The URL is passed through HostNameResolver before the connection is opened.
            URL getUrl = new URL(HostNameResolver.resolve(url));
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Referer", "http://m.y.qq.com");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            conn.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            conn.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            try
            {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String tmpLine = null;
                while ((tmpLine = reader.readLine()) != null)
                {
                    sb.append(tmpLine);
                }
            } finally
            {
                // The reader and the connection are released before parsing, even if reading
                // fails.
                if (reader != null)
                {
                    reader.close();
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
            // Gson maps only the fields declared in QTrack, so other parts of the reply are
            // ignored.
            QTrack qTrack = new Gson().fromJson(sb.toString(), QTrack.class);
            if (qTrack != null && qTrack.data != null && qTrack.data.song != null && qTrack.data.song.list != null && qTrack.data.song.list.size() > 0)
            {
                for (QTrack.DataBean.SongBean.ListBean bean : qTrack.data.song.list)
                {
                    // Entries without a songmid are dropped, because the mid becomes the track id
                    // that QExtractor later sends as songmid.
                    if (!TextUtils.isEmpty(bean.songmid))
                    {
                        // skip tracks that require payment to play
                        if (bean.pay == null || bean.pay.payplay <= 0)
                        {
                            String singerStr = null;
                            // Only the first singer is kept; with no singers the artist stays
                            // null.
                            if (bean.singer != null && bean.singer.size() > 0)
                            {
                                singerStr = bean.singer.get(0).name;
                            }
                            // Image, duration and URLs are left null here. QExtractor fills in the
                            // stream URL later, when a download is requested.
                            TrackBean qTrackBean = new TrackBean(bean.songmid, null, bean.songname, singerStr, null, null, null);
                            // These tracks are tagged with platform "4", where QianSearch uses
                            // "6".
                            qTrackBean.setPlatform("4");
                            tracks.add(qTrackBean);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // Any failure is only logged, and the tracks added so far are still returned.
            NLog.printStackTrace(e);
        }
        return tracks;
    }

    protected void notifySearchResults(List<TrackBean> trackList)
    {
        if (listener != null)
        {
            listener.onSearchResult(trackList);
        }
    }

    void setListener(IOnSearchResultListener listener)
    {
        // This is package-private; QSearch sets it just before execute.
        this.listener = listener;
    }

    public interface IOnSearchResultListener
    {
        void onSearchResult(List<TrackBean> trackList);
    }
}
