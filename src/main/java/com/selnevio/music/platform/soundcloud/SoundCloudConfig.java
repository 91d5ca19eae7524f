/*
 * Shared SoundCloud settings: the API host and a client id appended to requests.
 */
package com.selnevio.music.platform.soundcloud;

public class SoundCloudConfig {
    public static String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
    public static final String API_BASE_URL = "https://api-v2.soundcloud.com";
    public static final String EMPTY_SUFFIX = "";
}
