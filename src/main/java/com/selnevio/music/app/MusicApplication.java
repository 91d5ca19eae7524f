/*
 * Sets up the app's shared state in onCreate, before any activity is created. Other classes rely
 * on that state being ready when they are first used.
 */
package com.selnevio.music.app;

import android.app.Application;

import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.update.DialogUpdateConfirmer;
import com.selnevio.music.update.UpdateManager;
import com.selnevio.music.util.ActivityLifecycleLogger;
import com.selnevio.music.util.ActivityStackHelper;
import com.selnevio.music.util.CuteLifecycleDelegate;
import com.selnevio.music.wink.FileDataSource;
import com.wcc.framework.network.NetworkHelper;

/**
 * Starts what the screens rely on: the global context, the activity tracking, the favourites
 * cache, the update dialog that UpdateManager shows when a newer version is known, and the
 * downloads (the engine with the tasks saved by the last run).
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because code such as SearchPlatformManager.getInstance reads
        // GlobalContext.getInstance and would otherwise get no context.
        GlobalContext.init(this);
        NetworkHelper.init(this);
        // Registered here, before the first activity exists, so both callbacks see every activity
        // from its creation onward and their counts and lists start out right.
        registerActivityLifecycleCallbacks(new ActivityStackHelper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger(new CuteLifecycleDelegate()));
        FavouriteUtils.loadFavouritesIntoCache(getContentResolver());
        UpdateManager.getInstance().setConfirmer(new DialogUpdateConfirmer());
        FileDataSource.init(this);
    }
}
