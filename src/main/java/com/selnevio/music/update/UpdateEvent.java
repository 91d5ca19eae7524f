/*
 * Carries a final type fixed at construction and a resultCode filled in afterwards.
 */
package com.selnevio.music.update;

/**
 * Posted when a manual update check ends; resultCode is the check's result.
 */
public class UpdateEvent {
    public final int type;
    public int resultCode;

    public UpdateEvent(int type) {
        this.type = type;
    }
}
