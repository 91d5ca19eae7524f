/*
 * Wraps a TrackBean that already carries a stream URL into a Video with a single audio
 * MediaResource tagged as source rd, and reports it synchronously to the inherited listener; no
 * network access happens here. The stream URL serves as resource URL, watch link and info URL, and
 * the file extension and MIME type are derived from it.
 */
package com.selnevio.music.platform.yt;

import android.content.Context;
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

public class DefaultDownload extends DownloadExtractor {

    public DefaultDownload(Context context) {
    }

    @Override
    public void extract(TrackBean track) {
        // A null track yields onSuccess(null) rather than a failure, so listeners must handle a
        // null Video.
        if (track == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        Video video = new Video(VideoSource.rd);
        video.vid = track.getId();
        video.title = track.getTitle();
        video.thumbnailUrl = track.getImage();
        // Milliseconds to whole seconds, truncating: 90500 becomes 90.
        video.durationSeconds = track.getDuration() / 1000;
        video.duration = DateUtils.formatDuration(video.durationSeconds);
        video.resInfoUrl = track.getStreamURL();
        video.watchLink = video.resInfoUrl;
        MediaResource audioResource = new MediaResource(video);
        audioResource.name = video.title;
        audioResource.url = video.resInfoUrl;
        String audioExt = MimeTypeMap.getFileExtensionFromUrl(audioResource.url);
        // An empty extension from the URL falls back to mp3, which then drives the MIME lookup
        // below.
        audioResource.ext = TextUtils.isEmpty(audioExt) ? "mp3" : audioExt;
        String mimeType = MimeTypes.getMimeType(audioResource.ext);
        // Android's MimeTypeMap is asked only when the app's MimeTypes table returns nothing; the
        // result can still be null.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(audioResource.ext);
        }
        audioResource.setMimeType(mimeType);
        audioResource.quality = VideoQuality.auto;
        video.addResource(audioResource);

        if (listener != null) {
            listener.onSuccess(video);
        }


    }

}
