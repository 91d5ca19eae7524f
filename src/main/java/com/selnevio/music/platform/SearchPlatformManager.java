/*
 * Keeps the ordered list of platform ids used for the search tabs, parsed from the cached prefs
 * value at first use and replaced whenever updatePlatforms gets a new config. The list is never
 * empty, so tab counts are at least one. Static helpers map an id to its analytics name and its
 * VideoSource.
 */
package com.selnevio.music.platform;

import android.content.Context;
import android.text.TextUtils;

import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.util.ConstantUtils;
import com.selnevio.music.wink.VideoSource;
import com.wcc.framework.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search platforms shown as the "Server 1..N" tabs, in tab order.
 * <p>
 * Platform ids: "1" SoundCloud, "3" rilds, "4" QQ, "5" xiami, "6" qianqian; any other id searches
 * with the default search (platform/yt) and resolves with DefaultDownload.
 * <p>
 * Config format (remote config key {@code music_platforms}, cached in prefs under
 * {@link ConstantUtils#PLATFORMS_LOCAL}): the platform ids in tab order, separated by commas, e.g.
 * {@code "4,6,1,3,5"}. Blanks around ids are ignored and unknown ids dropped; an empty value, or
 * one without a known id, lists every platform ("1,3,4,5,6").
 */
public class SearchPlatformManager {
    /**
     * Also returned as-is by parse, so platforms may be this list itself; being unmodifiable keeps
     * a caller from changing the shared default.
     */
    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList("1", "3", "4", "5", "6"));
    private static SearchPlatformManager instance;
    /**
     * Volatile, and always replaced as a whole, never changed in place, so readers on other
     * threads see either the old list or the new one.
     */
    private volatile List<String> platforms;

    private SearchPlatformManager(Context context) {
        // Reads the value cached by the last updatePlatforms; on first install there is none, so
        // every platform is listed.
        platforms = parse(PrefsUtils.getString(context, ConstantUtils.PLATFORMS_LOCAL));
    }

    /**
     * Synchronized so that two first calls still create only one instance; GlobalContext must
     * already be set up.
     */
    public static synchronized SearchPlatformManager getInstance() {
        if (instance == null) {
            instance = new SearchPlatformManager(GlobalContext.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Takes a new config value (see the class comment) and caches it for the next start.
     */
    public void updatePlatforms(String config, Context context) {
        // Stores the raw string, not the parsed list, so the next start parses it again and gets
        // the same tabs.
        PrefsUtils.putString(context, ConstantUtils.PLATFORMS_LOCAL, config);
        platforms = parse(config);
    }

    public int getPlatformCount() {
        // Never 0, because parse falls back to ALL.
        return platforms.size();
    }

    /**
     * The id of the platform at a tab position, or null past the last one.
     */
    public String getPlatform(int position, Context context) {
        // Copied to a local first, so the bounds check and get use the same list even if
        // updatePlatforms swaps it in between.
        List<String> list = platforms;
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * The platform's name, as analytics labels it.
     */
    public static String getPlatformName(String id) {
        switch (id == null ? "" : id) {
            case "1":
                return "soundcloud";
            case "3":
                return "rilds";
            case "4":
                return "qq";
            case "5":
                return "xiami";
            case "6":
                return "qianqian";
            default:
                return "default";
        }
    }

    /**
     * The source of the Videos the platform's extractor builds.
     */
    public static VideoSource getVideoSource(String id) {
        // "3" and unknown ids share the default, VideoSource.rd.
        switch (id == null ? "" : id) {
            case "1":
                return VideoSource.sc;
            case "4":
                return VideoSource.q;
            case "5":
                return VideoSource.xm;
            case "6":
                return VideoSource.qian;
            default:
                return VideoSource.rd;
        }
    }

    private static List<String> parse(String config) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(config)) {
            // Example: " 4, 6,4,9" splits into " 4", " 6", "4" and "9". Trimming gives 4 and 6,
            // the repeated 4 is skipped, and 9 is not in ALL, so the result is [4, 6].
            for (String id : config.split(",")) {
                id = id.trim();
                if (ALL.contains(id) && !list.contains(id)) {
                    list.add(id);
                }
            }
        }
        // "", null, or a value such as "2,9" with no known id gives every platform in ALL's order.
        return list.isEmpty() ? ALL : list;
    }
}
