/*
 * Turns a TrackBean into a Video with one downloadable MediaResource by resolving its stream link
 * in the background. extract hands the track's stream URL to a QianTask. For Qian tracks that
 * stream URL is the links lookup that QianSearch builds. The task's callback builds the Video on
 * the main thread and passes it to the inherited listener. The listener always gets onSuccess,
 * even when the resolved URL is empty; in that case the Video carries no resources.
 */
package com.selnevio.music.platform.qian;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.DownloadExtractor;
import com.selnevio.music.util.DateUtils;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.MimeTypes;
import com.selnevio.music.wink.Video;
import com.selnevio.music.wink.VideoQuality;
import com.selnevio.music.wink.VideoSource;

public class QianDownload extends DownloadExtractor {

    @Override
    public void extract(final TrackBean bean) {
        // A null track is reported as a success with a null Video, not through onFailure.
        if (bean == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }
        QianTask qianTask = new QianTask();
        qianTask.setListener(new QianTask.IOnGetDownloadUrlListener() {
            @Override
            public void onGetDownloadUrl(String url) {
                Video video = new Video(VideoSource.qian);
                // An empty URL skips all the field and resource setup, so the listener receives a
                // Video with only its source set.
                if (!TextUtils.isEmpty(url)) {
                    video.vid = bean.getId();
                    video.title = bean.getTitle();
                    video.thumbnailUrl = bean.getImage();
                    // Track duration is held in milliseconds and becomes whole seconds here; for
                    // example, 215000 becomes 215.
                    video.durationSeconds = bean.getDuration() / 1000;
                    video.duration = DateUtils.formatDuration(video.durationSeconds);
                    video.resInfoUrl = url;
                    video.watchLink = video.resInfoUrl;

                    MediaResource r = new MediaResource(video);
                    r.name = video.title;
                    r.url = url;
                    // The extension comes from the URL path and falls back to mp3 when the link
                    // has none. The mime type is looked up first in MimeTypes and then in the
                    // platform map.
                    String ext = MimeTypeMap.getFileExtensionFromUrl(r.url);
                    if (TextUtils.isEmpty(ext)) {
                        ext = "mp3";
                    }
                    r.ext = ext;
                    String mimeType = MimeTypes.getMimeType(r.ext);
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(r.ext);
                    }
                    r.setMimeType(mimeType);
                    r.quality = VideoQuality.auto;

                    video.addResource(r);
                }
                if (listener != null) {
                    listener.onSuccess(video);
                }
            }
        });
        // The lookup runs off the main thread, and the callback above fires from
        // QianTask.onPostExecute.
        qianTask.execute(new String[]{bean.getStreamURL()});
    }
}
