/*
 * Counts started activities, so only the change from zero to one and from one to zero is seen as
 * the app coming back or leaving. The time of leaving is kept and compared with the delegate's
 * interval when the app returns. Only the started and stopped callbacks do anything.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Tells its delegate when the app as a whole goes to the background and comes back, from the
 * count of started activities. A return within the delegate's interval is a resume from suspend;
 * the first start, or a return after a longer time, is an enter to the foreground.
 */
public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    public interface ApplicationLifecycleDelegate {
        void willEnterBackground(Context context);

        void enterBackground(Context context);

        void becomeActiveFromSuspend(Context context);

        void enterForeground(Context context);

        int getIntervalMillis();
    }

    private final ApplicationLifecycleDelegate delegate;
    private int startedCount;
    /**
     * -1 means the app has never gone to the background, so the first start always counts as
     * entering the foreground.
     */
    private long backgroundSince = -1;

    public ActivityLifecycleLogger(ApplicationLifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so the branch runs only when the count goes from 0 to 1. For example,
        // with an interval of 5000 ms and leaving at 10000 ms, a return at 13000 ms (3000 ms
        // later) is a resume from suspend, while a return at 16000 ms is entering the foreground.
        if (startedCount++ == 0) {
            Context context = activity.getApplicationContext();
            if (backgroundSince >= 0 && SystemClock.elapsedRealtime() - backgroundSince < delegate.getIntervalMillis()) {
                delegate.becomeActiveFromSuspend(context);
            } else {
                delegate.enterForeground(context);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero if a stop arrives without a matching
        // start.
        if (startedCount > 0 && --startedCount == 0) {
            Context context = activity.getApplicationContext();
            // The time is stored between the two calls, so willEnterBackground runs just before
            // the app counts as gone and enterBackground runs after.
            delegate.willEnterBackground(context);
            backgroundSince = SystemClock.elapsedRealtime();
            delegate.enterBackground(context);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
