/*
 * Stores the activity list and the resumed activity in static fields. Lifecycle callbacks fill
 * them in, and any class can read them through the static getters.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were created, and the one in front. The
 * application registers one instance as its lifecycle callbacks.
 */
public class ActivityStackHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and shared, so registering more than one instance would add each activity more than
     * once.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;

    /**
     * The newest activity that is not destroyed, or null.
     */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The resumed activity, or null while the app is in the background.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void finishAll() {
        // Iterates over a copy, so removals from onActivityDestroyed cannot change the list while
        // it is being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if it is the activity being paused, so a late pause of an older activity
        // does not erase a newer one that already resumed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removed only on destroy, so stopped activities still count for getTopActivity and
        // finishAll.
        activities.remove(activity);
    }
}
