/*
 * Search endpoint prefix that XMTask completes by appending the URL-encoded keyword.
 */
package com.selnevio.music.platform.xm;

public class XMConfig {

    public static final String SEARCH_URL = "http://api.xiami.com/web?v=2.0&app_key=1&r=search%2Fsongs&page=1&limit=50&key=";

}
