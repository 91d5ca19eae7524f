/*
 * Provides static entry points that pair a one-off FavouriteResolverHelper request with updates to
 * FavouriteCache, toasts and change events. Each method builds a new helper with its own listener,
 * so calls running at the same time never receive each other's results. The completion updates the
 * cache before the caller's optional callback runs. removeFavouriteByPath chains two requests: a
 * query by path and then, only if a row is found, a delete by that path. Results come back through
 * AsyncQueryHandler, so these methods need a thread with a Looper, and callbacks run on that
 * thread.
 */
package com.selnevio.music.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;

import java.util.ArrayList;

/**
 * 收藏工具类
 */
public class FavouriteUtils {

    public static final String TAG = "FavouriteUtils";

    /**
     * 加载数据加载至缓存
     */
    public static void loadFavouritesIntoCache(ContentResolver contentResolver) {
        // Replaces the whole cache with the table's contents; after a failed or empty query the
        // cache ends up empty.
        FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
        favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
            @Override
            public void onQueried(ArrayList<FavouriteSong> favourites) {
                super.onQueried(favourites);
                FavouriteCache.getInstance().setFavourites(favourites);
            }

        });
        favouriteResolverHelper.queryFavourites();
    }

    public static void loadFavourites(ContentResolver contentResolver, @Nullable final OnQueryFavouriteCallback queryCallback) {
        FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
        favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
            @Override
            public void onQueried(ArrayList<FavouriteSong> favourites) {
                super.onQueried(favourites);
                // The cache is refreshed before the callback runs, so the callback can read
                // FavouriteCache and see the new data.
                FavouriteCache.getInstance().setFavourites(favourites);
                if (queryCallback != null) {
                    queryCallback.onQueried(favourites);
                }
            }
        });
        favouriteResolverHelper.queryFavourites();
    }

    public static void addFavourite(ContentResolver contentResolver, final Song song, final OnInsertFavouriteCallback insertCallback) {
        FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
        favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
            @Override
            public void onInserted(Uri uri) {
                super.onInserted(uri);
                NLog.d(TAG, "onInsertFavourite.uri = " + uri.toString());
                // The toast shows on every insert completion, before the new id is parsed.
                Toast.makeText(GlobalContext.getInstance().getContext(), R.string.added_to_favourite, Toast.LENGTH_SHORT).show();
                try {
                    // The new row id is the last URI segment; for example, CONTENT_URI + "/42"
                    // gives 42. If the segment isn't a number, the exception is logged and the
                    // cache update, the callback and the event are all skipped.
                    FavouriteSong favouriteSong = new FavouriteSong(Integer.parseInt(uri.getLastPathSegment()), song);
                    FavouriteCache.getInstance().addFavourite(favouriteSong);
                    if (insertCallback != null) {
                        insertCallback.onInserted(song);
                    }
                    // Posting after the cache update lets subscribers read the new state from
                    // FavouriteCache.
                    NotificationCenter.getInstance().post(new FavouriteChangeEvent(FavouriteChangeEvent.ADDED));
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        });
        favouriteResolverHelper.insertFavourite(song);
    }

    public static void removeFavourite(ContentResolver contentResolver, final FavouriteSong favourite, final OnDeleteFavouriteCallback deleteCallback) {
        FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
        favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
            @Override
            public void onDeleted(int rows) {
                super.onDeleted(rows);
                // The cache entry is removed whatever the row count, even when the delete matched
                // no rows, and no change event is posted here.
                FavouriteCache.getInstance().removeFavourite(favourite);
                if (deleteCallback != null) {
                    deleteCallback.onDeleted(rows);
                }
            }
        });
        favouriteResolverHelper.deleteFavouriteByPath(favourite.path);
    }

    public static void removeFavouriteByPath(final ContentResolver contentResolver, final String path, final OnDeleteFavouriteCallback deleteCallback) {
        // Querying first separates "not a favourite" from a delete that actually ran; only a found
        // row leads to a delete.
        queryFavouriteByPath(contentResolver, path, new OnQueryFavouriteCallback() {
            @Override
            public void onQueried(final ArrayList<FavouriteSong> list) {
                // When no row matches, the method reports zero rows without touching the database.
                if (list == null || list.size() == 0) {
                    Toast.makeText(GlobalContext.getInstance().getContext(), "Cancel collection Failed", Toast.LENGTH_SHORT).show();

                    if (deleteCallback != null) {
                        deleteCallback.onDeleted(0);
                    }
                } else {
                    FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
                    favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
                        @Override
                        public void onDeleted(int rows) {
                            super.onDeleted(rows);
                            if (rows > 0) {
                                // Only the first matching row is taken out of the cache, although
                                // the delete by path removes every row with this path.
                                FavouriteCache.getInstance().removeFavourite(list.get(0));
                            }
                            Toast.makeText(GlobalContext.getInstance().getContext(), "Cancel collection", Toast.LENGTH_SHORT).show();
                            if (deleteCallback != null) {
                                deleteCallback.onDeleted(rows);
                            }
                            // The event is posted after every delete completion, including one
                            // that removed no rows.
                            NotificationCenter.getInstance().post(new FavouriteChangeEvent(1));
                        }
                    });
                    favouriteResolverHelper.deleteFavouriteByPath(path);
                }
            }
        });
    }

    public static void queryFavouriteByPath(final ContentResolver contentResolver, final String path, final OnQueryFavouriteCallback queryCallback) {
        FavouriteResolverHelper favouriteResolverHelper = new FavouriteResolverHelper(contentResolver);
        favouriteResolverHelper.setListener(new FavouriteResolverHelper.QueryFavouriteListListenerImpl() {
            @Override
            public void onQueried(ArrayList<FavouriteSong> favourites) {
                super.onQueried(favourites);
                if (queryCallback != null) {
                    queryCallback.onQueried(favourites);
                }
            }
        });
        // Queries with a single path, so the callback gets every favourite row stored under that
        // path, possibly none.
        favouriteResolverHelper.queryByPaths(path);
    }

    public interface OnDeleteFavouriteCallback {
        void onDeleted(int rows);
    }

    public interface OnInsertFavouriteCallback {
        void onInserted(Song song);
    }

    public interface OnQueryFavouriteCallback {
        void onQueried(ArrayList<FavouriteSong> favourites);
    }

}
