/*
 * Fetches a search results page on a background thread and parses its HTML with jsoup into
 * TrackBean objects. The list is handed to a single listener on the main thread. doInBackground
 * and onPostExecute delegate to protected hooks, so subclasses can replace the search or the
 * delivery. The listener is read only in onPostExecute, so it must be set before the results
 * arrive. A failed page fetch yields null, while a row that throws while parsing is logged and
 * skipped.
 */
package com.selnevio.music.platform.rilds;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnevio.music.bean.TrackBean;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.HostNameResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RDTask extends AsyncTask<String, Void, List<TrackBean>> {
    /**
     * The request URL is the prefix, the query and the nonce parameter joined in that order, with
     * a fresh nonce on each call.
     */
    private static final String SEARCH_URL_PREFIX = "https://rilds.com/api/search?query=", NONCE_PARAM = "&__=";

    @Override
    protected List<TrackBean> doInBackground(String... requestParams) {
        return searchInBackground(requestParams);
    }

    /**
     * Main thread
     */
    @Override
    protected void onPostExecute(List<TrackBean> list) {
        publishResult(list);
    }

    private List<TrackBean> searchTracks(String query){
        List<TrackBean> list = new ArrayList<>();

        Document doc;
        try {
            // The URL passes through HostNameResolver before jsoup fetches it. Any exception,
            // including HTTP errors jsoup raises, returns null rather than an empty list.
            doc = Jsoup.connect(HostNameResolver.resolve(SEARCH_URL_PREFIX+ query + NONCE_PARAM + generateNonce())).get();
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return null;
        }

        if (doc == null) {
            return null;
        }

        // Each li in the result block is one track. Every lookup below checks for null, so a row
        // missing a part gets null fields rather than throwing.
        Elements nodes = doc.select("div.xblock > ul > li");
        for (Element node : nodes) {
            try {
                Element buttonNode = node.select("div.playlist-btn").first();
                Element linkNode = buttonNode == null ? null : buttonNode.select("a[data-url]").first();
                String videoLink = linkNode == null ? null : linkNode.attributes().get("data-url");

                Element footerNode = node.select("div.playlist-right").first();
                Element durationNode = footerNode == null ? null : footerNode.select("span.playlist-duration").first();
                String duration = durationNode == null ? null : durationNode.text();

                Element bodyNode = node.select("div.playlist-name").first();

                Element authorNode = bodyNode == null ? null : bodyNode.select("span.playlist-name-artist > a").first();
                String author = authorNode == null ? null : authorNode.text();

                Element titleNode = bodyNode == null ? null : bodyNode.select("span.playlist-name-title > a").first();
                String pageLink = titleNode == null ? null : titleNode.attributes().get("href");

                Element titleEmNode = titleNode == null ? null : titleNode.select("em").first();
                String title = titleEmNode == null ? null : titleEmNode.text();



                // Rows without a data-url are dropped, while kept rows may still have a null
                // title, author, duration or page link. The page link becomes the id, and the
                // data-url is stored as both the stream URL and the final URL.
                if (!TextUtils.isEmpty(videoLink)) {
                    TrackBean trackBean = new TrackBean(pageLink, null, title, author, duration, videoLink, null);
                    trackBean.setFinalUrl(videoLink);
                    trackBean.setPlatform("3");
                    list.add(trackBean);
                }
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
        return list;
    }

    /**
     * Builds 0. followed by 17 digits. For example, nextDouble 0.5234567890123456 is scaled to
     * 5.234567890123456E16, which becomes 523456789012345616 once the dot and E are removed, and
     * its first 17 characters give 0.52345678901234561. A printed form shorter than 17 characters
     * makes substring throw, and the catch then returns the fixed fallback.
     */
    private String generateNonce() {
        String nonce;
        try {
            nonce = String.valueOf(new Random().nextDouble() * Math.pow(10, 17));
            nonce = nonce.replace(".", "").replace("E", "");
            return "0." + nonce.substring(0, 17);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return "0.20169563084401454";
        }
    }

    /**
     * Only the first parameter is read; execute with no arguments throws
     * ArrayIndexOutOfBoundsException on the background thread.
     */
    protected List<TrackBean> searchInBackground(String... requestParams) {
        return searchTracks(requestParams[0]);
    }

    protected void publishResult(List<TrackBean> list) {
        if (listener != null) {
            listener.onSearchResult(list);
        }
    }

    public interface IOnSearchResultListener {
        void onSearchResult(List<TrackBean> resultList);
    }

    /**
     * Only one listener is held; setListener replaces it, and while it is null the result goes
     * unreported.
     */
    private IOnSearchResultListener listener;

    public void setListener(IOnSearchResultListener listener) {
        this.listener = listener;
    }

}
