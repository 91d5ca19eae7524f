/*
 * Builds a Video with one downloadable MediaResource for a QQ track, reusing a cached Video when
 * one with resources exists. On a miss it runs an anonymous QExtractor, which fills the bean's
 * stream URL in the background. On the main thread it then builds the Video from that bean and
 * reports it. Unlike the Qian path, an empty stream URL is reported through onFailure instead of
 * as an empty success.
 */
package com.selnevio.music.platform.qq;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.DownloadExtractor;
import com.selnevio.music.platform.DownloadUrlCache;
import com.selnevio.music.util.DateUtils;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.MimeTypes;
import com.selnevio.music.wink.Video;
import com.selnevio.music.wink.VideoQuality;
import com.selnevio.music.wink.VideoSource;

public class QDownload extends DownloadExtractor {

    @Override
    public void extract(final TrackBean bean) {
        if (bean == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }
        // The cache is keyed by track id. Nothing in this class stores into it, so hits depend on
        // entries placed there elsewhere.
        Video video = DownloadUrlCache.get(bean.getId());
        // A null cached entry, or one without resources, is treated as a miss.
        if (video == null || video.resources == null || video.resources.size() <= 0) {
            new QExtractor() {
                @Override
                protected void onStreamReady(final TrackBean resultBean) {
                    // This reads the outer bean rather than resultBean. QExtractor sets the URL on
                    // the same instance it was given, so both names refer to one object.
                    if (TextUtils.isEmpty(bean.getStreamURL())) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    Video video = new Video(VideoSource.q);
                    video.vid = bean.getId();
                    video.title = bean.getTitle();
                    video.thumbnailUrl = bean.getImage();
                    // Milliseconds become whole seconds; for example, 183500 gives 183.
                    video.durationSeconds = bean.getDuration() / 1000;
                    video.duration = DateUtils.formatDuration(video.durationSeconds);
                    video.resInfoUrl = bean.getStreamURL();
                    video.watchLink = video.resInfoUrl;

                    // The loop runs exactly once, and both branches assign the same URL, so the
                    // Video always ends up with a single resource.
                    for (int i = 0; i < 1; i++) {
                        MediaResource r = new MediaResource(video);
                        r.name = video.title;
                        if (i == 0) {
                            r.url = bean.getStreamURL();
                        } else {
                            r.url = bean.getStreamURL();
                        }
                        // The extension comes from the URL path and defaults to mp3. The mime type
                        // comes from MimeTypes or, failing that, from the platform map.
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
            }.execute(new TrackBean[]{bean});
        } else {
            // A cache hit is reported at once, without any network request.
            if (listener != null) {
                listener.onSuccess(video);
            }
        }
    }

}
