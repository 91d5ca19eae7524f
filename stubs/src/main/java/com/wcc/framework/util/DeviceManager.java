/*
 * Stand-in for com.wcc.framework.util.DeviceManager (private library, no registry serves it): the
 * display metrics the app asks for.
 */
package com.wcc.framework.util;

import android.content.Context;
import android.content.res.Resources;

public final class DeviceManager {
    private DeviceManager() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The system's status bar height in px, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
