/*
 * Keeps a process-wide in-memory copy of the favourites table: a list of favourite songs plus a
 * set of their file paths, so containsPath can answer without a database query. Every accessor
 * locks the single instance. setFavourites replaces the whole contents, and afterwards
 * addFavourite and removeFavourite keep the list and the path set in step.
 */
package com.selnevio.music.db;

import com.selnevio.music.bean.FavouriteSong;
import com.wcc.framework.log.NLog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 收藏缓存
 */
public class FavouriteCache {

    /**
     * 保存收藏信息
     */
    private static volatile ArrayList<FavouriteSong> favourites = new ArrayList<>();
    private static volatile HashSet<String> paths = new HashSet<>();
    private static FavouriteCache INSTANCE = new FavouriteCache();

    private FavouriteCache() {
    }

    public static FavouriteCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later changes, and a later
     * setFavourites with a different list empties it.
     */
    public synchronized ArrayList<FavouriteSong> getFavourites() {
        return favourites;
    }

    public void setFavourites(ArrayList<FavouriteSong> list) {
        synchronized (FavouriteCache.this) {
            // The old list is emptied in place, so anyone holding an earlier getFavourites result
            // sees it cleared; this is skipped when the same list is passed back, so it isn't
            // wiped before being reused.
            if (list != favourites) {
                favourites.clear();
            }
            paths.clear();
            // With null or empty input the cache ends up empty: the field keeps the old list, now
            // cleared, and the path set is empty.
            if (list == null || list.size() == 0) {
                return;
            }
            favourites = list;
            for (FavouriteSong song : list) {
                try {
                    paths.add(song.path);
                } catch (NumberFormatException e) {
                    NLog.printStackTrace(e);
                }
            }
        }
    }

    public synchronized void addFavourite(FavouriteSong favouriteSong) {
        favourites.add(favouriteSong);
        paths.add(favouriteSong.path);
    }

    public synchronized void removeFavourite(FavouriteSong favouriteSong) {
        favourites.remove(favouriteSong);
        paths.remove(favouriteSong.path);
    }

    public synchronized boolean containsPath(String path) {
        return paths.contains(path);
    }
}
