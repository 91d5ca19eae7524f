/*
 * Sends VIEW intents for fixed web pages and for store listings. openAppStore tries the store
 * app's market link first and falls back to the web listing through openUrl, which quietly drops
 * the request when no app can show it.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and its social pages.
 */
public class CommonUtils {
    private static final String TWITTER_URL = "https://twitter.com/";
    private static final String FACEBOOK_URL = "https://www.facebook.com/";

    /**
     * The store app's page for the package, or the store's web page when no store app is there.
     */
    public static void openAppStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openAppRating(Activity activity) {
        // The rating page is this app's own listing, found by the package the activity runs in.
        openAppStore(activity, activity.getPackageName());
    }

    public static void openTwitter(Activity activity) {
        openUrl(activity, TWITTER_URL);
    }

    public static void openFacebook(Activity activity) {
        openUrl(activity, FACEBOOK_URL);
    }

    /**
     * Callers get no signal when nothing opened, because the missing-handler case is swallowed
     * here.
     */
    private static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // No browser: nothing to open.
        }
    }
}
