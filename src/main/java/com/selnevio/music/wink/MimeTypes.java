/*
 * Looks up a MIME type by file extension in a fixed static map that is filled once when the class
 * loads.
 */
package com.selnevio.music.wink;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own table of MIME types for the audio extensions the platforms hand out. Callers fall
 * back to Android's MimeTypeMap when this table has no entry.
 */
public class MimeTypes {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("aac", "audio/aac");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("opus", "audio/opus");
        TYPES.put("flac", "audio/flac");
        TYPES.put("wav", "audio/wav");
    }

    /**
     * "mp3" gives "audio/mpeg"; a null or unknown extension gives null.
     */
    public static String getMimeType(String ext) {
        // The extension is lower-cased with Locale.US, so "MP3" also gives "audio/mpeg". A leading
        // dot is not stripped, so ".mp3" gives null.
        return ext == null ? null : TYPES.get(ext.toLowerCase(Locale.US));
    }
}
