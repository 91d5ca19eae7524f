/*
 * Holds a track's display text and the URLs that lead to its audio. Only streamURL, finalUrl,
 * platform and duration change after construction, through setters, as searches and extractors
 * learn them. Every field is serialized along with the bean when it is passed in an intent.
 */
package com.selnevio.music.bean;

import java.io.Serializable;

/**
 * One search result of a platform, as the result list shows it and the extractors resolve it.
 * Passed to the download page and the player as an intent extra.
 */
public class TrackBean implements Serializable {
    private String id;
    private String image;
    private String title;
    private String author;
    /**
     * Duration text shown in the list, e.g. "3:45"; null when the platform gives none.
     */
    private String timestamp;
    /**
     * Where the stream is found: the audio itself, or a URL that resolves to it.
     */
    private String streamURL;
    /**
     * The download URL the platform's search gave, when it gave one.
     */
    private String downloadURL;
    /**
     * The URL that plays; set once known.
     */
    private String finalUrl;
    /**
     * Platform id, "1" to "6" (see SearchPlatformManager).
     */
    private String platform;
    /**
     * In milliseconds; 0 when the platform's search gives none.
     */
    private int duration;

    /**
     * Leaves finalUrl and platform null and duration 0; the code that builds the bean sets them
     * afterwards with the setters.
     */
    public TrackBean(String id, String image, String title, String author, String timestamp, String streamURL, String downloadURL) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.author = author;
        this.timestamp = timestamp;
        this.streamURL = streamURL;
        this.downloadURL = downloadURL;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getStreamURL() {
        return streamURL;
    }

    /**
     * Lets an extractor swap the stored URL for one it has resolved; readers of getStreamURL then
     * see the new value.
     */
    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getFinalUrl() {
        return finalUrl;
    }

    /**
     * Null until a resolved, playable URL is known, so callers check for null before playing.
     */
    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Expected to hold one of the ids that BothSearch and ExtractorGetter switch on; any other
     * value falls to the default search and download.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
