/*
 * Writes each event name and its parameters to the debug log under the "Analytics" tag.
 */
package com.selnevio.music.analytics;

import android.os.Bundle;

import com.wcc.framework.log.NLog;

/**
 * The app's usage events. No analytics service is linked in, so events are written to the log.
 */
public class AnalyticsUtils {
    private static final String TAG = "Analytics";

    public static void logEvent(String name, Bundle params) {
        NLog.d(TAG, "%s %s", name, params);
    }
}
