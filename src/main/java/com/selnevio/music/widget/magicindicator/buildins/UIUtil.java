/*
 * Converts dp to pixels for the navigator code by narrowing the double to float and handing it to
 * DeviceManager.dpToPx.
 */
package com.selnevio.music.widget.magicindicator.buildins;

import android.content.Context;

import com.wcc.framework.util.DeviceManager;

public class UIUtil {

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dip2px(Context context, double dpValue) {
        return DeviceManager.dpToPx(context, (float) dpValue);
    }
}
