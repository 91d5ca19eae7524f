/*
 * Stand-in for the logging part of the private com.wcc.framework library (no registry serves it):
 * the members the app calls, written onto android.util.Log.
 */
package com.wcc.framework.log;

import android.util.Log;

public final class NLog {
    private static final String TAG = "NLog";

    private NLog() {
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    /**
     * A Throwable given as the last argument is logged with its stack trace.
     */
    public static void e(String tag, String format, Object... args) {
        Object last = args.length > 0 ? args[args.length - 1] : null;
        if (last instanceof Throwable) {
            Log.e(tag, format(format, args), (Throwable) last);
        } else {
            Log.e(tag, format(format, args));
        }
    }

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, e);
    }

    private static String format(String format, Object... args) {
        if (format == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
