/*
 * Defines the callbacks a player uses to report progress and state changes. Each method is a
 * no-op, so a subclass overrides only what it needs.
 */
package com.selnevio.music.ui.play;

/**
 * Receives what the player reports: position ticks, state changes, completion, preparation and
 * the start of playback. Every method does nothing here; listeners override the ones they need.
 */
public abstract class PlaybackInfoListener {

    /**
     * The position in milliseconds, once a second while playing; called off the main thread.
     */
    public void onPositionChanged(int position) {
    }

    public void onStateChanged(int state) {
    }

    public void onPlaybackCompleted() {
    }

    /**
     * Does nothing here; a subclass overrides it to act once the player is prepared.
     */
    public void onPrepared() {
    }

    public void onPlaybackStarted() {
    }
}
