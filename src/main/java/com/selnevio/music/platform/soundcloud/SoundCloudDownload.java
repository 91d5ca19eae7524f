/*
 * Builds a playable Video for a SoundCloud track in two steps. The track's stream URL with the
 * client id goes to SCTask, which resolves it to a direct media URL in the background. The
 * callback then wraps that URL in one auto-quality MediaResource. When resolution fails, the
 * callback still reports a Video, but one with no resource and no track fields. A null item is
 * reported as null immediately, without starting a task.
 */
package com.selnevio.music.platform.soundcloud;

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

public class SoundCloudDownload extends DownloadExtractor {

    @Override
    public void extract(final TrackBean item) {
        if (item == null) {
            if (listener != null) {
                listener.onSuccess(null);
            }
            return;
        }
        SCTask task = new SCTask();
        task.setListener(new SCTask.IOnGetDownloadUrlListener() {
            @Override
            public void onDownloadUrl(String value) {
                Video video = new Video(VideoSource.sc);

                if (!TextUtils.isEmpty(value)) {
                    video.vid = item.getId();
                    video.title = item.getTitle();
                    video.thumbnailUrl = item.getImage();
                    // Duration is in milliseconds, as stored by SoundCloudSearch, so for example
                    // 183500 gives 183 seconds.
                    video.durationSeconds = item.getDuration() / 1000;
                    video.duration = DateUtils.formatDuration(video.durationSeconds);
                    video.resInfoUrl = value;
                    video.watchLink = video.resInfoUrl;


                    MediaResource resource = new MediaResource(video);
                    resource.name = video.title;
                    resource.url = video.resInfoUrl;
                    String ext = MimeTypeMap.getFileExtensionFromUrl(resource.url);
                    resource.ext = TextUtils.isEmpty(ext) ? "mp3" : ext;
                    String mimeType = MimeTypes.getMimeType(resource.ext);
                    resource.setMimeType(TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext) : mimeType);
                    resource.quality = VideoQuality.auto;
                    video.addResource(resource);
                }

                if (listener != null) {
                    listener.onSuccess(video);
                }
            }
        });
        // The stored stream URL is the progressive transcoding link picked during search, and the
        // client id is added as its first query parameter.
        task.execute(item.getStreamURL() + "?client_id=" + SoundCloudConfig.CLIENT_ID);
    }
}
