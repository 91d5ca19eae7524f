/*
 * Resolves a track's stream endpoint to a direct media URL. It does a GET on a background thread
 * and reads the url field from the JSON reply. The request, the read and the Gson parse all run in
 * fetchDownloadUrl, where any failure is logged and becomes null. onPostExecute passes that null
 * to the listener on the main thread just like a real result.
 */
package com.selnevio.music.platform.soundcloud;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wcc.framework.log.NLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... requestParams) {
        return fetchInBackground(requestParams);
    }

    /**
     * Main thread
     */
    @Override
    protected void onPostExecute(String downloadUrl) {
        publishDownloadUrl(downloadUrl);
    }

    /**
     * The argument is the endpoint to query. The return value is the url from its JSON body, or
     * null on any failure.
     */
    private String fetchDownloadUrl(String downloadUrl) {
        NLog.d("SCTask", "SCTask.getDownloadUrl");
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            URL mURL = new URL(downloadUrl);//建立一个远程连接句柄，此时尚未真正连接
            HttpURLConnection conn = (HttpURLConnection) mURL
                    .openConnection();//打开一个连接
            conn.setRequestMethod("GET");//设置请求方法为GET
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            conn.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            conn.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"); //设置发送数据的格式
            conn.setRequestProperty("Connection", "Keep-Alive");//设置一直保持连接
            conn.setConnectTimeout(8 * 1000);//设置连接服务器超过8秒
            conn.setReadTimeout(8 * 1000);//设置读取远程返回的数据时间：8秒

            BufferedReader reader = null;
            try {
                // getInputStream throws for HTTP error statuses, which skips the parse and lands
                // in the outer catch. Lines are joined without separators, which JSON tolerates
                // between tokens.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                if(reader!=null){
                    reader.close();
                }
                conn.disconnect();
            }

            SoundCloudUrlTrack urlTrack = new Gson().fromJson(builder.toString(), SoundCloudUrlTrack.class);
            // An empty or missing url leaves the result null, so the listener cannot tell it apart
            // from a network error.
            if (urlTrack != null && urlTrack.url != null && !TextUtils.isEmpty(urlTrack.url)) {
                result = urlTrack.url;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return result;
    }

    protected String fetchInBackground(String... requestParams) {
        return fetchDownloadUrl(requestParams[0]);
    }

    protected void publishDownloadUrl(String downloadUrl) {
        if (listener != null) {
            listener.onDownloadUrl(downloadUrl);
        }
    }

    public interface IOnGetDownloadUrlListener {
        void onDownloadUrl(String downloadUrl);
    }

    private IOnGetDownloadUrlListener listener;

    /**
     * Package-private, so only classes in this package can attach the listener, and they should do
     * so before execute.
     */
    void setListener(IOnGetDownloadUrlListener listener) {
        this.listener = listener;
    }
}
