/*
 * Stand-in for com.wcc.wink.util.Utils of the private download library "wink" (no registry serves
 * it): the size text the download rows show.
 */
package com.wcc.wink.util;

import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /**
     * 512 gives "512B", 1536 gives "1.5KB", 3407872 gives "3.3MB"; an unknown (negative) size "0B".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
