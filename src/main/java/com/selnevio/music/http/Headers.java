/*
 * Builds a new map on each call with the package name, the version code and the default locale as
 * a language tag (for example "en-US" for US English).
 */
package com.selnevio.music.http;

import android.content.Context;

import com.selnevio.music.util.ContextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Headers every request to the app's own API carries: which app, which version, which language.
 */
public class Headers {

    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Package", context.getPackageName());
        // The version code is sent as decimal text, since header values are strings.
        headers.put("X-Version-Code", String.valueOf(ContextUtils.getVersionCode(context)));
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }
}
