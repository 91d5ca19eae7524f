package com.selnevio.music.widget.magicindicator.buildins;

import android.content.Context;

public class UIUtil {

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
