/*
 * Holds the API host used to build the Qian search service and the format string that turns a song
 * id into a links lookup URL.
 */
package com.selnevio.music.platform.qian;

public class QianConfig
{
    public static final String apiBaseUrl = "http://musicapi.qianqian.com";
    public static final String linksUrlFormat = "http://music.taihe.com/data/music/links?songIds=%s";
}
