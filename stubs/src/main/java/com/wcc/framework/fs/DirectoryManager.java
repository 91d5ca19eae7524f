/*
 * Stand-in for com.wcc.framework.fs.DirectoryManager (private library, no registry serves it):
 * hands out named folders below a root, by the index of their name.
 */
package com.wcc.framework.fs;

import java.io.File;

public class DirectoryManager {
    private final File root;
    private final String[] names;

    /**
     * names[0] stands for the root itself; the others are its sub-folders.
     */
    public DirectoryManager(File root, String... names) {
        this.root = root;
        this.names = names;
    }

    /**
     * The folder for that index, made if missing; null when the index is unknown or the folder
     * can not be made.
     */
    public File getDir(int type) {
        if (root == null || type < 0 || type >= names.length) {
            return null;
        }
        File dir = type == 0 ? root : new File(root, names[type]);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
