/*
 * Holds static SDK-level checks (Android 8 for the foreground service, Android 5 for audio
 * attributes) plus a freshly decoded default cover bitmap.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.selnevio.music.R;

/**
 * Platform checks and the notification's large icon for the player.
 */
public class Utils {

    /**
     * From Android 8 a started service must become a foreground service; the player fragment
     * starts the service that way and the service then calls startForeground.
     */
    public static boolean useForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Must agree with useForegroundService.
     */
    public static boolean shouldStartForeground() {
        return useForegroundService();
    }

    public static boolean supportsAudioAttributes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Bitmap getLargeIcon(Context context) {
        // Decodes a new bitmap on each call; BitmapFactory gives null when the resource is not a
        // bitmap image, such as a vector drawable.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover_large);
    }
}
