/*
 * Performs the search on an AsyncTask: doInBackground fetches and parses the JSON response off the
 * main thread, and onPostExecute passes the list to the listener given through setListener.
 * setListener has to be called before execute for the result to reach anyone. fetchTracks never
 * returns null; encoding, network and parse errors are logged and leave whatever was collected,
 * usually an empty list.
 */
package com.selnevio.music.platform.xm;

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

public class XMTask extends AsyncTask<String, Void, List<TrackBean>> {

    public XMTask() {
    }

    private List<TrackBean> fetchTracks(String keyword) {
        List<TrackBean> tracks = new ArrayList<>();

        try {
            StringBuilder builder = new StringBuilder();
            // The keyword is URL-encoded as UTF-8; a null keyword throws here and ends in the
            // catch below.
            String searchUrl = XMConfig.SEARCH_URL + URLEncoder.encode(keyword, "UTF-8");
            // The URL actually opened is whatever HostNameResolver returns for the full search
            // URL.
            URL url = new URL(HostNameResolver.resolve(searchUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Referer", "http://m.xiami.com");
            connection.setRequestProperty("Host", "api.xiami.com");

            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            connection.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            connection.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Connect and read each time out after 8000 ms; a timeout throws and ends in the catch
            // with an empty list.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            BufferedReader reader = null;

            String line;
            try {
                // Reads with the platform default charset and joins lines without their line
                // breaks, which JSON parsing does not need.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
                connection.disconnect();
            }

            Gson gson = new Gson();
            // Gson leaves fields absent from the JSON as null, hence the chain of null checks
            // below.
            XMTrack track = gson.fromJson(builder.toString(), XMTrack.class);

            if (track != null && track.data != null && track.data.songs != null && track.data.songs.size() > 0) {
                for (XMTrack.DataBean.SongsBean bean : track.data.songs) {
                    // Songs without a file URL are dropped, so the list can be shorter than the
                    // response or empty.
                    if (TextUtils.isEmpty(bean.listen_file)) {
                        continue;
                    }
                    TrackBean trackBean = new TrackBean(bean.song_id, bean.artist_logo, bean.song_name, bean.artist_name, null, bean.listen_file,
                            null);

                    // listen_file is passed to the constructor and also set as the final URL.
                    trackBean.setFinalUrl(bean.listen_file);
                    // XMSearch uses this same string as its TaskManager key.
                    trackBean.setPlatform("5");
                    tracks.add(trackBean);

                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return tracks;
    }

    private IOnSearchResultListener listener;

    public interface IOnSearchResultListener {
        void onSearchResult(List<TrackBean> tracks);
    }

    protected List<TrackBean> doInBackground(String... params) {
        // Only the first argument is searched; any further arguments are ignored.
        return this.fetchTracks(params[0]);
    }

    protected void onPostExecute(List<TrackBean> tracks) {
        // Runs on the main thread, so listener callbacks can touch the UI.
        this.deliverResult(tracks);
    }

    protected void deliverResult(List<TrackBean> tracks) {
        // Without a listener the result is dropped.
        if (this.listener != null) {
            this.listener.onSearchResult(tracks);
        }

    }


    void setListener(IOnSearchResultListener listener) {
        this.listener = listener;
    }

}
