/*
 * Directory kinds; value() returns the declaration index.
 */
package com.selnevio.music.base;

public enum DirType {
    root, log, image, cache, crash, news, video, music;

    public int value() {
        return ordinal();
    }
}
