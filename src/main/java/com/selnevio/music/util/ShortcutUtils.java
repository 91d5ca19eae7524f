/*
 * Checks a stored flag and launcher support, builds a shortcut whose intent launches the activity,
 * and passes a broadcast PendingIntent as the launcher's callback. The flag is written only once
 * the launcher accepts the request.
 */
package com.selnevio.music.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.selnevio.music.R;
import com.wcc.framework.util.PrefsUtils;

/**
 * Asks the launcher, once, for a home-screen shortcut to an activity; ShortCutCreateReceiver hears
 * when it is made.
 */
public class ShortcutUtils {
    private static final String KEY_SHORTCUT_REQUESTED = "shortcut_requested";

    public static void addShortcut(Context context, Class<?> activityClass) {
        if (PrefsUtils.getBoolean(context, KEY_SHORTCUT_REQUESTED, false)
                || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // An unsupported launcher leaves the flag unset, so a later call on a launcher that
            // can pin still asks.
            return;
        }
        Intent launch = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN);
        // The shortcut id is the activity's simple class name, so requests for the same class name
        // the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, activityClass.getSimpleName())
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.music_notification))
                .setIntent(launch)
                .build();
        PendingIntent callback = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ShortCutCreateReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback.getIntentSender())) {
            // True means only that the launcher took the request, not that the user placed the
            // shortcut.
            PrefsUtils.putBoolean(context, KEY_SHORTCUT_REQUESTED, true);
        }
    }
}
