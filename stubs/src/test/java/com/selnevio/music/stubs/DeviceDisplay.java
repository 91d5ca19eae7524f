/*
 * Stands in for the device's display refresh. Robolectric moves the clock on by a frame each time
 * a frame is asked for, so an endless animation (the player's turning cover) keeps the main looper
 * busy while the clock runs ahead by hours. A display instead draws a frame when the clock reaches
 * it. Robolectric resets this before each test, so the run and the tests call install().
 */
package com.selnevio.music.stubs;

import org.robolectric.shadows.ShadowChoreographer;

public final class DeviceDisplay {
    private DeviceDisplay() {
    }

    public static void install() {
        ShadowChoreographer.setPaused(true);
    }
}
