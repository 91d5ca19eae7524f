/*
 * Chooses the storage permissions by SDK level and treats them as one group. hasPermission
 * requires every one to be granted, and checkAndRequest starts the system dialog only when that
 * check fails.
 */
package com.selnevio.music.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission the app needs to save and play music files: audio access from Android
 * 13 on, external storage before.
 */
public class PermissionUtil {

    private static String[] storagePermissions() {
        // From API 33 the old storage permissions no longer cover audio files, so only
        // READ_MEDIA_AUDIO is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context) {
        for (String permission : storagePermissions()) {
            // One missing permission is enough to answer false; before API 33 both read and write
            // must be held.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permission is held; otherwise asks the user for it, and the answer arrives in
     * the activity's onRequestPermissionsResult under requestCode.
     */
    public static boolean checkAndRequest(Activity activity, int requestCode) {
        if (hasPermission(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
        return false;
    }
}
