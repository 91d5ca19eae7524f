/*
 * Builds a content URI for a local file through the app's FileProvider and starts a VIEW activity
 * for it with the given MIME type.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands files to other apps.
 */
public class MediaUtil {

    /**
     * Opens the file in an app that takes its type, through the app's FileProvider (authority
     * package + ".fileprovider"). Throws when the file lies outside the provider's paths or no
     * app takes it.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
