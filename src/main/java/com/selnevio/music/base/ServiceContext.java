/*
 * Holds app-wide services behind a static instance that a subclass must assign, because
 * getInstance returns it as is. It keeps the application context and an extras map, and leaves the
 * DirectoryManager to the subclass. getDir asks that manager for the directory of a DirType by its
 * index. When there is no manager or no result, it falls back to the app's primary external files
 * directory named after the type, creating it when needed.
 */
package com.selnevio.music.base;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.wcc.framework.fs.DirectoryManager;

import java.io.File;
import java.util.HashMap;

public abstract class ServiceContext {
    private final Context appContext;
    private HashMap<String, Object> extras = new HashMap<>();
    protected static ServiceContext instance;

    protected ServiceContext(Context context) {
        // Keeps the application context, so passing an Activity does not keep that Activity alive.
        appContext = context.getApplicationContext();
    }

    public static ServiceContext getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public abstract DirectoryManager getDirectoryManager();

    /**
     * A null value removes the key. In both cases the previous value or null is returned.
     */
    public Object setExtra(String key, Object object) {
        if (object == null) {
            return extras.remove(key);
        }
        return extras.put(key, object);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public static File getDir(DirType type) {
        DirectoryManager dm = getInstance().getDirectoryManager();
        File folder = null;
        if (dm != null) {
            folder = dm.getDir(type.value());
        }
        if (folder == null) {
            // 没有可用目录时，使用应用的外部文件目录
            File[] files = ContextCompat.getExternalFilesDirs(getInstance().getAppContext(), type.name());
            // Index 0 is the primary external storage, and that entry can be null when the storage
            // is unavailable, in which case null is returned.
            folder = files[0];
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
        }
        return folder;
    }

    public static String getDirPath(DirType type) {
        File f = getDir(type);
        return f == null ? null : f.getAbsolutePath();
    }
}
