/*
 * Turns a scraped search result into a playable Video without any network call. The track's stream
 * URL is used directly as both the resource URL and the watch link, and it is wrapped in a single
 * MediaResource of automatic quality. The Video, or null for a null item, goes synchronously to
 * the inherited listener if one is set.
 */
package com.selnevio.music.platform.rilds;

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

public class RDDownload extends DownloadExtractor {
    @Override
    public void extract(TrackBean item) {
        if (item == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }

        Video video = new Video(VideoSource.rd);
        video.vid = item.getId();
        video.title = item.getTitle();
        video.thumbnailUrl = item.getImage();
        // The stored duration is treated as milliseconds and cut to whole seconds before being
        // formatted for display.
        video.durationSeconds = item.getDuration() / 1000;
        video.duration = DateUtils.formatDuration(video.durationSeconds);
        video.resInfoUrl = item.getStreamURL();
        video.watchLink = video.resInfoUrl;


        MediaResource resource = new MediaResource(video);
        resource.name = video.title;
        resource.url = video.resInfoUrl;
        String ext = MimeTypeMap.getFileExtensionFromUrl(resource.url);
        // getFileExtensionFromUrl returns an empty string when the URL has no recognizable
        // extension, so such links are labelled mp3.
        resource.ext = TextUtils.isEmpty(ext) ? "mp3" : ext;
        String mimeType = MimeTypes.getMimeType(resource.ext);
        // The app's own MimeTypes table is tried first; Android's MimeTypeMap is asked only when
        // it has no entry, and that lookup may itself return null.
        resource.setMimeType(TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext) : mimeType);
        resource.quality = VideoQuality.auto;
        video.addResource(resource);

        if (listener != null) {
            listener.onSuccess(video);
        }
    }
}
