/*
 * Passes the duration straight to DateUtils.formatMillisDuration, so the list shows whatever that
 * method writes.
 */
package com.selnevio.music.util;

/**
 * Text helpers for the search result list.
 */
public class StringUtils {

    /**
     * Duration text of the result list, as DateUtils writes it: 225000 ms gives "03:45".
     */
    public static String formatMillis(long millis) {
        return DateUtils.formatMillisDuration(millis);
    }
}
