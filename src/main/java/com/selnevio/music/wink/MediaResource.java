/*
 * Holds one downloadable file's URL, extension, quality and MIME type, and derives its download
 * key and duration from the Video that owns it.
 */
package com.selnevio.music.wink;

import java.io.Serializable;

/**
 * One file of a Video: the URL to play or download, its extension and MIME type. A download task
 * carries it, keyed by {@link #getKey()}.
 */
public class MediaResource implements Serializable {
    /**
     * Key and duration are read from the owner on each call, so changing the owner's vid or source
     * changes this resource's key.
     */
    private final Video owner;
    public String name;
    public String url;
    public String ext;
    public VideoQuality quality;
    private String mimeType;

    public MediaResource(Video owner) {
        this.owner = owner;
    }

    public Video getOwner() {
        return owner;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The download key: the owner's source and platform id, e.g. "qian_1003". It is the same for
     * the same track whichever way its Video was built (an extractor or the playlist), since the
     * stream URL (which may carry a changing token) is not part of it.
     */
    public String getKey() {
        // source.name() is the enum constant's name, so renaming a VideoSource constant changes
        // the keys of tasks already saved.
        return owner.source.name() + "_" + owner.vid;
    }

    /**
     * Duration text of the owner, e.g. "03:35".
     */
    public String getDuration() {
        return owner.duration;
    }

    public int getDurationSeconds() {
        return owner.durationSeconds;
    }
}
