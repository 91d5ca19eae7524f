/*
 * Reads this app's own PackageInfo from the package manager and turns a failed lookup into 0 or
 * "", so callers never see null or a checked exception.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.wcc.framework.log.NLog;

/**
 * The app's version, as the package manager knows it.
 */
public class ContextUtils {

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections such as activities or signatures; the version
            // fields are part of every result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NLog.printStackTrace(e);
            return null;
        }
    }
}
