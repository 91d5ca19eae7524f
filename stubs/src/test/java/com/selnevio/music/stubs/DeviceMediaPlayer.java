/*
 * Stands in for the device's media player where Robolectric's MediaPlayer behaves unlike it.
 * A device ignores start() on a player that is already playing; Robolectric restarts its clock
 * there, so the position falls back to where playback last started, and schedules one more end of
 * track. A looping device player plays on from the start at the end; Robolectric schedules the
 * next end twice each time round, so the ends pile up. Here each start keeps a single pending end
 * of track. Registered for every run and test in robolectric.properties.
 */
package com.selnevio.music.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void start() {
        if (getState() != State.STARTED) {
            super.start();
        }
    }

    @Override
    public void doStart() {
        for (Object event : getMediaInfo().events.values()) {
            getHandler().removeMessages(MEDIA_EVENT, event);
        }
        super.doStart();
    }
}
