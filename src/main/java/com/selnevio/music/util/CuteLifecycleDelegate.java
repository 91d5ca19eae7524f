/*
 * Implements the application lifecycle callbacks of ActivityLifecycleLogger by writing one debug
 * log line under TAG for each transition. It reports a one-minute interval through
 * getIntervalMillis.
 */
package com.selnevio.music.util;

import android.content.Context;

import com.wcc.framework.log.NLog;

public class CuteLifecycleDelegate implements ActivityLifecycleLogger.ApplicationLifecycleDelegate {

    private static final String TAG = "CuteLifecycleDelegate";

    public CuteLifecycleDelegate() {

    }

    /**
     * Assigned only through setLogger and stays null until that call.
     */
    private ActivityLifecycleLogger logger;

    public void setLogger(ActivityLifecycleLogger logger) {
        this.logger = logger;
    }

    @Override
    public void willEnterBackground(Context context) {
        NLog.d(TAG, "willEnterBackground");
    }

    @Override
    public void enterBackground(Context context) {
        NLog.d(TAG, "enterBackground");
    }

    @Override
    public void becomeActiveFromSuspend(Context context) {
        NLog.d(TAG, "becomeActiveFromSuspend");
    }

    @Override
    public void enterForeground(Context context) {
        NLog.d(TAG, "enterForeground");
        if (ActivityStackHelper.getCurrentActivity() == null) return;
    }

    @Override
    public int getIntervalMillis() {
        // 60 * 1000 = 60,000 milliseconds, one minute.
        return 60 * 1000;
    }

}
