package com.selnevio.music.ui.play;

import android.media.MediaPlayer;

/**
 * Operations one playback engine exposes: transport controls, state and progress queries, seeking,
 * skipping and the underlying MediaPlayer.
 */
public interface PlayerAdapter {

    int getState();

    boolean isPlaying();

    boolean isPrepared();

    void release();

    void resetAndPlay();

    void skipToPrevious();

    void pauseProgressUpdates();

    void stop();

    void loadCurrentSong();

    void prepareCurrentSong();

    void resumeProgressUpdates();

    void stopPlayback();

    void setPlaybackInfoListener(PlaybackInfoListener playbackInfoListener);

    MediaPlayer getMediaPlayer();

    void seekTo(int position);

    void skip(boolean forward);

    void setReceiverRegistered(boolean registered);

    int getCurrentPosition();

    int getDuration();

    void togglePlayback();
}
