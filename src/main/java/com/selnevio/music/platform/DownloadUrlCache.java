/*
 * Maps track ids to Videos in a static map shared across the app. Access is synchronized on the
 * class.
 */
package com.selnevio.music.platform;

import com.selnevio.music.wink.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * Videos already resolved, by track id, kept in memory.
 */
public class DownloadUrlCache {
    private static final Map<String, Video> videos = new HashMap<>();

    /**
     * Returns null for an id with no entry.
     */
    public static synchronized Video get(String id) {
        return videos.get(id);
    }
}
