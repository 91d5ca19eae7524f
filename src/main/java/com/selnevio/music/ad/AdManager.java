/*
 * Holds one shared set of enabled placement numbers that updateConfig rebuilds from a JSON string
 * and isAdEnabled reads. Both methods lock on the same instance, so a check never sees a
 * half-rebuilt set. Every update starts from an empty set, so each config fully replaces the
 * previous one.
 */
package com.selnevio.music.ad;

import android.content.Context;
import android.text.TextUtils;

import com.wcc.framework.log.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Says which banner placements show ads (1 download manager, 2 search, 3 download sheet), from the
 * remote "adconfig" value, e.g. {"enabled":true,"placements":[1,2,3]}. Until a value comes, or
 * when it does not parse, no ads show.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    /**
     * Only touched while holding the instance lock, through updateConfig and isAdEnabled.
     */
    private final Set<Integer> enabledPlacements = new HashSet<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateConfig(Context context, String config) {
        parse(config);
    }

    public synchronized boolean isAdEnabled(int placement) {
        return enabledPlacements.contains(placement);
    }

    private void parse(String config) {
        // Cleared before any check, so an empty, disabled or unparseable config leaves no
        // placement enabled.
        enabledPlacements.clear();
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            if (!json.optBoolean("enabled", false)) {
                return;
            }
            JSONArray placements = json.optJSONArray("placements");
            // The null check in the loop condition makes a missing "placements" array the same as
            // an empty one; getInt throws on an entry that is not a number, and entries added
            // before it stay in the set, e.g. [1,"x",3] leaves only 1.
            for (int i = 0; placements != null && i < placements.length(); i++) {
                enabledPlacements.add(placements.getInt(i));
            }
        } catch (JSONException e) {
            NLog.printStackTrace(e);
        }
    }
}
