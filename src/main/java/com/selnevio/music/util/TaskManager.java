/*
 * Keeps one background task per key in a static map guarded by the class lock; callers register a
 * task and later cancel it by the same key.
 */
package com.selnevio.music.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The running background task of each key (a platform id), so that a new search can cancel the
 * one before it.
 */
public class TaskManager {
    private static final Map<String, AsyncTask> tasks = new HashMap<>();

    public static synchronized void addTask(String key, AsyncTask task) {
        // Replaces any earlier task under the key without cancelling it.
        tasks.put(key, task);
    }

    /**
     * Cancels the task under the key, if any, and forgets it.
     */
    public static synchronized void cancelTask(String key) {
        AsyncTask task = tasks.remove(key);
        if (task != null) {
            // True lets the task's worker thread be interrupted if it is already running.
            task.cancel(true);
        }
    }
}
