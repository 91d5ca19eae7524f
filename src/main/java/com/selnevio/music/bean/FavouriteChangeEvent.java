/*
 * Event whose type is ADDED or REMOVED for a favourite change.
 */
package com.selnevio.music.bean;

public class FavouriteChangeEvent {
    public static final int ADDED = 1;
    public static final int REMOVED = 2;
    public int type;

    public FavouriteChangeEvent(int type) {
        this.type = type;
    }
}
