package com.selnevio.music.util;

import java.util.Locale;

/**
 * Text helpers for the search result list.
 */
public class StringUtils {

    /**
     * Duration text of the result list: 225000 ms gives "3:45", 3725000 ms gives "1:02:05".
     */
    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String durationToString(int millis) {
        return formatMillis(millis);
    }
}
