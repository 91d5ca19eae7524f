/*
 * Reads files packaged in the application's assets through the Context's AssetManager, returning
 * them as text or bytes, and tests whether an asset file or directory is present. Each method
 * opens its own stream and closes it in a finally block.
 */
package com.selnevio.music.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.wcc.framework.util.IOUtils;
import com.wcc.wink.util.Streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset read/write tools
 */
public final class AssetUtils {

    /**
     * read an asset file as string
     */
    public static String readAssetAsString(Context context, String assetName, String encoding) throws IOException {
        AssetManager asset = context.getAssets();
        InputStream in = null;
        try {
            in = asset.open(assetName);
            // The finally block closes the stream whether reading succeeds or throws, and the
            // IOException still reaches the caller.
            return IOUtils.readString(in, encoding);
        } finally {
            Streams.closeQuietly(in);
        }
    }

    /**
     * read an asset file as bytes
     */
    public static byte[] readAssetBytes(Context context, String assetName) throws IOException {
        AssetManager asset = context.getAssets();
        InputStream in = null;
        try {
            in = asset.open(assetName);
            return IOUtils.readBytes(in);
        } finally {
            Streams.closeQuietly(in);
        }
    }

    public static boolean hasAssetEntries(Context context, String path) {
        AssetManager asset = context.getAssets();
        try {
            String[] entries = asset.list(path);
            // True only when the path lists at least one entry. An IOException counts as no
            // entries.
            return (entries != null && entries.length > 0);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Test whether the asset file exists
     * @return true if the asset file exists
     */
    public static boolean assetExists(Context context, String assetName) {
        AssetManager asset = context.getAssets();
        InputStream input = null;
        try {
            // Existence is tested by opening the asset. Any IOException from open is taken to mean
            // the asset is absent.
            input = asset.open(assetName);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Streams.closeQuietly(input);
        }
    }

}
