/*
 * A Serializable data holder for a resolved track, with mostly public mutable fields and a growing
 * list of its resources.
 */
package com.selnevio.music.wink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One track resolved on a platform: what the player and the download list show of it, and the
 * resources (playable/downloadable files) it offers.
 */
public class Video implements Serializable {
    /**
     * Fixed at construction, it forms the first part of every resource's download key.
     */
    public final VideoSource source;
    /**
     * The track's id on its platform.
     */
    public String vid;
    public String title;
    public String thumbnailUrl;
    /**
     * Duration text, e.g. "03:35".
     */
    public String duration;
    public int durationSeconds;
    public String resInfoUrl;
    public String watchLink;
    /**
     * addResource appends without checking for duplicates, so resources keep the order in which
     * they were added.
     */
    public List<MediaResource> resources = new ArrayList<>();

    public Video(VideoSource source) {
        this.source = source;
    }

    public void addResource(MediaResource resource) {
        resources.add(resource);
    }
}
