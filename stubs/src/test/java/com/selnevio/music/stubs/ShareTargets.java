/*
 * Stands in for the apps installed on a device that take a plain-text share (ACTION_SEND,
 * text/plain), which Robolectric's package manager does not have. install() adds nine such apps,
 * each with a label and one share activity, so the share sheet fills a page of eight and starts a
 * second one.
 */
package com.selnevio.music.stubs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public final class ShareTargets {
    public static final String[] LABELS = {"Messages", "Mail", "Notes", "Chat", "Drive", "Bluetooth",
            "Nearby", "Forum", "Clipboard"};

    private ShareTargets() {
    }

    public static void install(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (String label : LABELS) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.share." + label.toLowerCase();
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.applicationInfo.nonLocalizedLabel = label;
            pm.installPackage(app);
            ComponentName activity = new ComponentName(app.packageName, app.packageName + ".ShareActivity");
            pm.addActivityIfNotPresent(activity).nonLocalizedLabel = label;
            IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }
}
