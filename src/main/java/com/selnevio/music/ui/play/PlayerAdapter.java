package com.selnevio.music.ui.play;

import android.media.MediaPlayer;

/**
 * Operations one playback engine exposes: transport controls, state and progress queries, seeking,
 * looping and the underlying MediaPlayer.
 */
public interface PlayerAdapter {

    int getState();

    boolean isPlaying();

    boolean isPrepared();

    void release();

    void resetAndPlay();

    void resume();

    void pause();

    void stop();

    void skipToNext();

    void skipToPrevious();

    void play();

    void stopPlayback();

    void setPlaybackInfoListener(PlaybackInfoListener playbackInfoListener);

    MediaPlayer getMediaPlayer();

    void seekTo(int position);

    void setLooping(boolean looping);

    void setPlayWhenReady(boolean ready);

    int getCurrentPosition();

    int getDuration();

    void togglePlayback();
}
