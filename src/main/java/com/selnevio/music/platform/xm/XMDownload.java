/*
 * Turns a TrackBean that already carries a stream URL into a Video with one audio MediaResource
 * and hands it to the inherited listener synchronously, with no network call. The track's stream
 * URL becomes the resource URL, the watch link and the info URL, and the file extension and MIME
 * type are derived from that URL.
 */
package com.selnevio.music.platform.xm;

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

public class XMDownload extends DownloadExtractor {

    @Override
    public void extract(TrackBean track) {
        // A null track is still reported as a success, with a null Video, so listeners must
        // null-check the result.
        if (track == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        Video video = new Video(VideoSource.xm);
        video.vid = track.getId();
        video.title = track.getTitle();
        video.thumbnailUrl = track.getImage();
        // Duration is taken as milliseconds and truncated to whole seconds, e.g. 215900 becomes
        // 215.
        video.durationSeconds = track.getDuration() / 1000;
        video.duration = DateUtils.formatDuration(video.durationSeconds);
        video.resInfoUrl = track.getStreamURL();
        video.watchLink = video.resInfoUrl;
        MediaResource audioResource = new MediaResource(video);
        audioResource.name = video.title;
        audioResource.url = video.resInfoUrl;
        String audioExt = MimeTypeMap.getFileExtensionFromUrl(audioResource.url);
        // Falls back to mp3 when the URL yields no extension, and that extension then drives the
        // MIME lookup below.
        audioResource.ext = TextUtils.isEmpty(audioExt) ? "mp3" : audioExt;
        String mimeType = MimeTypes.getMimeType(audioResource.ext);
        // The app's own MimeTypes table is tried first; Android's MimeTypeMap is asked only when
        // it has no entry, and its answer can still be null.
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
