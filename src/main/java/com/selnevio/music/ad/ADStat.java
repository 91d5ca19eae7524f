/*
 * Sends one analytics event per ad happening, named "ad_" plus the placement and carrying the
 * happening under "action"; for example, placement "search" with action "show" logs event
 * "ad_search" with action "show".
 */
package com.selnevio.music.ad;

import android.os.Bundle;

import com.selnevio.music.analytics.AnalyticsUtils;

/**
 * Counts what happens to the banner of a placement: request, show, fail, open, click, left,
 * closed.
 */
public class ADStat {

    public static void logAdStat(String placement, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        AnalyticsUtils.logEvent("ad_" + placement, params);
    }
}
