package com.selnevio.music.app;

import android.app.Application;

import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.util.ActivityLifecycleLogger;
import com.selnevio.music.util.ActivityStackHelper;
import com.selnevio.music.util.CuteLifecycleDelegate;
import com.selnevio.music.wink.FileDataSource;
import com.wcc.framework.network.NetworkHelper;

/**
 * Starts what the screens rely on: the global context, the activity tracking, the favourites
 * cache and the downloads (the engine with the tasks saved by the last run).
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext.init(this);
        NetworkHelper.init(this);
        registerActivityLifecycleCallbacks(new ActivityStackHelper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleLogger(new CuteLifecycleDelegate()));
        FavouriteUtils.loadFavouritesIntoCache(getContentResolver());
        FileDataSource.init(this);
    }
}
