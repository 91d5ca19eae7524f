/*
 * Maps each platform id to a new download extractor instance on every call.
 */
package com.selnevio.music.platform;

import android.content.Context;

import com.selnevio.music.platform.qian.QianDownload;
import com.selnevio.music.platform.qq.QDownload;
import com.selnevio.music.platform.rilds.RDDownload;
import com.selnevio.music.platform.soundcloud.SoundCloudDownload;
import com.selnevio.music.platform.xm.XMDownload;
import com.selnevio.music.platform.yt.DefaultDownload;

/**
 * Picks the extractor for a track's platform id (see SearchPlatformManager); never null.
 */
public class ExtractorGetter {

    public static DownloadExtractor getExtractor(Context context, String platform) {
        // Null becomes "" so the String switch does not throw; "2" and unknown ids get
        // DefaultDownload.
        switch (platform == null ? "" : platform) {
            case "1":
                return new SoundCloudDownload();
            case "3":
                return new RDDownload();
            case "4":
                return new QDownload();
            case "5":
                return new XMDownload();
            case "6":
                return new QianDownload();
            default:
                // The only extractor built with the context; the others take no arguments.
                return new DefaultDownload(context);
        }
    }
}
