/*
 * Fetches a links lookup URL on a background thread and pulls the first song's playable link out
 * of the JSON reply. The raw AsyncTask expects a one-element String array. doInBackground
 * delegates to requestDownloadUrl, and onPostExecute passes the result, which may be null, to the
 * listener on the main thread. The listener is read only in onPostExecute, so it should be set
 * before execute.
 */
package com.selnevio.music.platform.qian;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.HostNameResolver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class QianTask extends AsyncTask {
    private IOnGetDownloadUrlListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        // Params arrive as Object[], so execute must be given an actual String[], as QianDownload
        // does, or this cast throws.
        return resolveDownloadUrl((String[]) params);
    }

    @Override
    protected void onPostExecute(Object downloadUrl) {
        notifyDownloadUrl((String) downloadUrl);
    }

    protected String resolveDownloadUrl(String... params)
    {
        String url = params[0];
        return requestDownloadUrl(url);
    }

    protected void notifyDownloadUrl(String downloadUrl)
    {
        if (listener != null)
        {
            listener.onGetDownloadUrl(downloadUrl);
        }
    }

    private String requestDownloadUrl(String url) {
        NLog.d("QianTask", "QianTask.getDownloadUrl");
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The URL is passed through HostNameResolver before the connection is opened.
            URL getUrl = new URL(HostNameResolver.resolve(url));
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            conn.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            conn.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Connecting and reading each wait at most 8 seconds; a timeout ends in the outer
            // catch and yields null.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String tmpLine = null;
                // Lines are joined without separators, which is harmless for JSON.
                while ((tmpLine = reader.readLine()) != null) {
                    sb.append(tmpLine);
                }
            } finally {
                // The reader and the connection are released even when reading throws, and the
                // error still reaches the outer catch.
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            QianUrlTrack urlTrack = new Gson().fromJson(sb.toString(), QianUrlTrack.class);
            // Only the first entry's songLink is used; a missing level or an empty list yields
            // null.
            if (urlTrack != null && urlTrack.data != null && urlTrack.data.songList != null && urlTrack.data.songList.size() != 0 && urlTrack.data.songList.get(0) != null) {
                return urlTrack.data.songList.get(0).songLink;
            }
            return null;
        } catch (Exception e) {
            // Network, parse and JSON errors are all logged and collapse into a null result.
            NLog.printStackTrace(e);
            return null;
        }
    }

    void setListener(IOnGetDownloadUrlListener listener)
    {
        // This is package-private, and QianDownload sets it just before execute.
        this.listener = listener;
    }

    public interface IOnGetDownloadUrlListener
    {
        void onGetDownloadUrl(String downloadUrl);
    }
}
