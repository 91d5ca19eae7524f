/*
 * Builds, at construction, a DirectoryManager rooted at the external files folder, with one folder
 * name per DirType. The single instance is stored in ServiceContext's instance field by init, and
 * getInstance casts it back. init has to run before any caller asks for the context or a folder.
 */
package com.selnevio.music.app;

import android.content.Context;

import com.selnevio.music.base.DirType;
import com.selnevio.music.base.ServiceContext;
import com.wcc.framework.fs.DirectoryManager;

import java.io.File;

/**
 * The app's ServiceContext: created once by MusicApplication, it holds the application context and
 * the app's folders (one per DirType, below the app's external files folder).
 */
public class GlobalContext extends ServiceContext {
    private final DirectoryManager directoryManager;

    private GlobalContext(Context context) {
        super(context);
        // Each DirType's value() is used as its index in names, so the values must be distinct and
        // run from 0 to the count minus one; a value outside that range throws
        // ArrayIndexOutOfBoundsException, and a gap leaves a null name.
        DirType[] types = DirType.values();
        String[] names = new String[types.length];
        for (DirType type : types) {
            names[type.value()] = type.name();
        }
        directoryManager = new DirectoryManager(context.getExternalFilesDir(null), names);
    }

    /**
     * Each call replaces the stored instance, so it runs once, from MusicApplication.onCreate.
     */
    static void init(Context context) {
        instance = new GlobalContext(context);
    }

    public static GlobalContext getInstance() {
        return (GlobalContext) instance;
    }

    public Context getContext() {
        return getAppContext();
    }

    public static File getDirectory(DirType type) {
        return getDir(type);
    }

    @Override
    public DirectoryManager getDirectoryManager() {
        return directoryManager;
    }
}
