/*
 * Resolves a QQ track's playable URL in the background. It asks the vkey service for the song's
 * path and prefixes that path with a server address. Subclasses call execute with a one-element
 * TrackBean array and implement onStreamReady, which receives the same bean on the main thread.
 * The bean is changed in place: on success its stream URL is set, otherwise it comes back
 * unchanged. Callers therefore detect failure by checking the stream URL.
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

public abstract class QExtractor extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs an actual TrackBean[] at runtime; a plain Object[] would throw
        // ClassCastException.
        return resolveStream((TrackBean[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyStreamResult((TrackBean) result);
    }

    protected TrackBean resolveStream(TrackBean... params) {
        TrackBean bean = params[0];
        return resolveStreamUrl(bean);
    }

    private TrackBean resolveStreamUrl(TrackBean bean) {
        return fetchStreamUrl(bean);
    }

    private TrackBean fetchStreamUrl(TrackBean bean) {
        HttpURLConnection conn = null;
        try {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            // The request JSON is URL-encoded into the data query parameter, with the track id
            // inserted as its only songmid.
            String url = "https://u.y.qq.com/cgi-bin/musicu.fcg?data=" + URLEncoder.encode(String.format("{\"req_0\":{\"module\":\"vkey.GetVkeyServer\",\"method\":\"CgiGetVkey\",\"param\":{\"guid\":\"7332953645\",\"songmid\":[\"%s\"],\"songtype\":[0],\"uin\":\"0\",\"loginflag\":1,\"platform\":\"20\"}}}", bean.getId()), "UTF-8");
            URL getUrl = new URL(HostNameResolver.resolve(url));
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Referer", "http://u.y.qq.com");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            conn.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            conn.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            try {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String tmpLine = null;
                while ((tmpLine = reader.readLine()) != null) {
                    sb.append(tmpLine);
                }
            } finally {
                // The stream and the connection are closed before parsing, even when reading
                // throws.
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Gson fills only the fields declared in QKeyBean, so unrelated parts of the reply are
            // ignored.
            QKeyBean qKeyBean = new Gson().fromJson(sb.toString(), QKeyBean.class);
            if (qKeyBean != null && qKeyBean.req_0 != null && qKeyBean.req_0.data != null) {
                // Only the first midurlinfo entry is used; a missing or empty list leaves purlStr
                // null.
                String purlStr = qKeyBean.req_0.data.midurlinfo != null && qKeyBean.req_0.data.midurlinfo.size() > 0 ? qKeyBean.req_0.data.midurlinfo.get(0).purl : null;
                // Only the first sip entry is used, and it forms the prefix of the final URL.
                String sipStr = qKeyBean.req_0.data.sip != null && qKeyBean.req_0.data.sip.size() > 0 ? qKeyBean.req_0.data.sip.get(0) : null;
                // stream URL = server prefix + song path; a track without a path gets none
                if (sipStr != null && !TextUtils.isEmpty(purlStr)) {
                    bean.setStreamURL(sipStr + purlStr);
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        // The bean is returned on every path, including after exceptions, so onStreamReady always
        // runs.
        return bean;
    }

    protected void notifyStreamResult(TrackBean bean) {
        onStreamReady(bean);
    }

    /**
     * This is called on the main thread with the bean that was passed to execute.
     */
    protected abstract void onStreamReady(TrackBean trackBean);
}
