/*
 * Drives one MediaPlayer for MusicService: it plays PlaylistManager's current song, moves through
 * the playlist by the saved loop style, and reports state, position and completion to a
 * PlaybackInfoListener. States passed to setState are set at fixed points: 1 after prepareAsync, 2
 * in onPrepared, 3 on pause, 4 on resume, -1 while a reset is pending and 0 after it. onCompletion
 * reports 5 to the listener directly. Audio-focus changes, notification buttons, headset and
 * Bluetooth broadcasts and MediaSessionCompat callbacks all lead into startPlayback, pausePlayback
 * or skip. Resets run on a single-thread executor, and the follow-up state change and prepare are
 * posted back to the main handler.
 */
package com.selnevio.music.ui.play;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.bean.Song;
import com.selnevio.music.util.Utils;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.util.PrefsUtils;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class MediaPlayerHolder implements MediaPlayer
        .OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        PlayerAdapter {

    private static final float FULL_VOLUME = 1.0f;
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Internal focus levels taken from AudioManager callbacks; applyVolume turns them into pause,
     * duck volume or full volume.
     */
    private static final int FOCUS_NO_FOCUS_NO_DUCK = 0;
    private static final int FOCUS_NO_FOCUS_CAN_DUCK = 1;
    private static final int FOCUS_FOCUSED = 2;


    private final MusicService service;
    private final Context appContext;

    @Nullable
    private MusicNotificationManager notificationManager;

    @Nullable
    private MediaPlayer mediaPlayer;
    private final AudioManager audioManager;
    /**
     * Set on a transient focus loss when the player was in state 2 or 4. While it is set,
     * pausePlayback keeps audio focus, and applyVolume resumes playback on regain and then clears
     * it.
     */
    private boolean playOnFocus;
    private int state = 0;
    /**
     * The last raw AudioManager focus value. requestAudioFocus skips asking while this is
     * AUDIOFOCUS_GAIN.
     */
    private int audioFocus;
    /**
     * True from a focus request until the next focus callback or a granted abandon; it blocks
     * duplicate requests in between.
     */
    private boolean focusRequested;
    @Nullable
    private PlaybackInfoListener playbackListener;
    private int focusState = FOCUS_NO_FOCUS_NO_DUCK;
    @Nullable
    private ScheduledExecutorService positionUpdater;
    @Nullable
    private Runnable positionRunnable;
    private NotificationReceiver notificationReceiver;
    private Handler mainHandler;
    @Nullable
    private ExecutorService executor;

    /**
     * The AudioManager callback. It records both the raw value and the internal level, then
     * applies them through applyVolume.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any callback ends the pending request, so a later requestAudioFocus may ask again
            // once focus is no longer held.
            focusRequested = false;
            // Store the audio focus state so we can ref it
            audioFocus = focusChange;

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusState = FOCUS_FOCUSED;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    focusState = FOCUS_NO_FOCUS_CAN_DUCK;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    focusState = FOCUS_NO_FOCUS_NO_DUCK;
                    // Precedence makes this (prepared and state 2) or state 4: resume after the
                    // loss only if playback was under way.
                    playOnFocus = isPrepared() && state == 2 ||
                            state == 4;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    focusState = FOCUS_NO_FOCUS_NO_DUCK;
                    break;
            }

            // applyVolume calls into mediaPlayer, so it is skipped before the first player is
            // created or after release.
            if (mediaPlayer != null) {
                applyVolume();
            }
        }
    };


    /**
     * Standard constructor.
     *
     * @param service A {@link MusicService} instance, must not be null.
     */
    MediaPlayerHolder(@NonNull MusicService service) {
        this.service = service;
        this.appContext = this.service.getApplicationContext();

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        // Created eagerly; stop and resetAndPlay recreate the executor or handler if either is
        // null.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(appContext.getMainLooper());
    }


    @Override
    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Listens for notification actions and audio output changes.
     */
    private void registerReceiver() {
        // Each call creates a fresh receiver, and unregisterReceiver removes only the newest one.
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicNotificationManager.ACTION_PREV);
        filter.addAction(MusicNotificationManager.ACTION_PLAYPAUSE);
        filter.addAction(MusicNotificationManager.ACTION_NEXT);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From API 33 a receiver of app actions must say whether other apps may send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(notificationReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (service != null && notificationReceiver != null) {
            try {
                service.unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
    }

    @Override
    public void setReceiverRegistered(boolean registered) {
        if (registered) {
            registerReceiver();
        } else {
            unregisterReceiver();
        }
    }


    @Override
    public void onCompletion(@NonNull MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onStateChanged(5);
            playbackListener.onPlaybackCompleted();
        }

        if (mediaPlayer != null) {
            // Outside playlist mode, and with any loop style other than 2, looping is turned off
            // and playback moves to the next track. In playlist mode, or with loop style 2, the
            // same song loops and restarts at once.
            if (!PlaylistManager.getInstance().isPlaylistMode() && 2 != PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0)) {
                mediaPlayer.setLooping(false);
                skip(true);
            } else {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        return true;
    }

    @Override
    public void resumeProgressUpdates() {
        startProgressUpdates();
    }


    @Override
    public void pauseProgressUpdates() {
        stopProgressUpdates();
    }

    /**
     * Skipped while focus is held or a request is pending. A grant is recorded here directly,
     * because the listener is not called for the initial grant.
     */
    private void requestAudioFocus() {
        if (audioFocus != AudioManager.AUDIOFOCUS_GAIN && !focusRequested) {
            focusRequested = true;

            int result = audioManager.requestAudioFocus(focusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = FOCUS_FOCUSED;
                audioFocus = AudioManager.AUDIOFOCUS_GAIN;
            } else {
                focusState = FOCUS_NO_FOCUS_NO_DUCK;
            }
        }
    }

    private void abandonAudioFocus() {
        // The focus state is reset only when the abandon is granted; the next play asks again.
        if (audioManager.abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = FOCUS_NO_FOCUS_NO_DUCK;
            audioFocus = AudioManager.AUDIOFOCUS_LOSS;
            focusRequested = false;
        }
    }

    @Override
    public void setPlaybackInfoListener(@NonNull PlaybackInfoListener listener) {
        playbackListener = listener;
    }

    /**
     * Every state change goes to the listener. Per the onPrepared comment, the listener starts the
     * player when it receives 2.
     */
    private void setState(int state) {
        this.state = state;
        if (playbackListener != null) {
            playbackListener.onStateChanged(this.state);
        }
    }

    /**
     * Creates and prepares the player on first use, otherwise resumes it.
     */
    private void startPlayback() {
        // First use builds the player and starts an async prepare; sound begins later, when
        // onPrepared sets state 2. Later calls resume a paused player and bring the service to the
        // foreground. Any exception, including from a missing current song, is only logged.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);

                // The partial wake lock keeps the CPU running during playback with the screen off.
                mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);

                if (Utils.supportsAudioAttributes()) {
                    mediaPlayer.setAudioAttributes(new android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_MEDIA).setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC).build());
                }
                notificationManager = service.getNotificationManager();

                requestAudioFocus();
                mediaPlayer.setDataSource(PlaylistManager.getInstance().getCurrentSong().path);
                mediaPlayer.prepareAsync();

                NotificationCenter.getInstance().publish("event_media_player_init", null);
            } else {
                if (!isPlaying()) {
                    requestAudioFocus();
                    mediaPlayer.start();
                    setState(4);
                    // Posting the notification through startForeground keeps the service in the
                    // foreground while it plays.
                    service.startForeground(MusicNotificationManager.NOTIFICATION_ID, notificationManager.buildNotification());
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }


    /**
     * Pauses the player, gives up audio focus (kept while a brief loss waits to resume) and
     * refreshes the notification.
     */
    private void pausePlayback() {
        // The state is set before pause so the listener sees 3 first. The notification is posted
        // again rather than removed, so its controls stay available.
        try {
            setState(3);
            mediaPlayer.pause();
            if (!playOnFocus) {
                abandonAudioFocus();
            }

            if (null == notificationManager) {
                notificationManager = service.getNotificationManager();
            }
            notificationManager.getNotificationManager().notify(MusicNotificationManager.NOTIFICATION_ID, notificationManager.buildNotification());
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }


    /**
     * Reports the player position to the playback listener every second via a recurring task.
     */
    private void startProgressUpdates() {

        // Calling this again while updates are running does nothing, because the scheduler is
        // created only when it is null. Ticks start at once and repeat every 1000 ms on the
        // scheduler's own thread, so onPositionChanged is not called on the main thread.
        if (null == positionRunnable) {
            positionRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
        }

        if (null == positionUpdater) {
            positionUpdater = Executors.newSingleThreadScheduledExecutor();
            positionUpdater.scheduleAtFixedRate(
                    positionRunnable, 0, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shuts down the recurring position updates.
     */
    private void stopProgressUpdates() {
        if (positionUpdater != null) {
            // Both references are cleared so the next startProgressUpdates builds a new scheduler;
            // a scheduler that has been shut down cannot be reused.
            positionUpdater.shutdownNow();
            positionUpdater = null;
            positionRunnable = null;
        }
    }

    // Reports media playback position to the playback listener.
    private void updateProgress() {
        // Reports only while actually playing, so a paused player sends no repeated positions.
        if (isPrepared()) {
            if (mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (playbackListener != null) {
                    playbackListener.onPositionChanged(position);
                }
            }
        }
    }

    @Override
    public void skipToPrevious() {
        if (isPrepared()) {
            skip(false);
        }
    }

    @Override
    public void loadCurrentSong() {
        try {
            if (mediaPlayer != null) {
                if (getState() != -1) {
                    resetAndPlay();
                }
            } else {
                // With no player yet, one is created and configured, then prepareCurrentSong loads
                // and prepares the current song.
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);

                mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);

                if (Utils.supportsAudioAttributes()) {
                    mediaPlayer.setAudioAttributes(new android.media.AudioAttributes.Builder().setUsage(android.media.AudioAttributes.USAGE_MEDIA).setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC).build());
                }
                notificationManager = service.getNotificationManager();
                NotificationCenter.getInstance().publish("event_media_player_init", null);
                prepareCurrentSong();
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void prepareCurrentSong() {
        try {
            requestAudioFocus();
            if (PlaylistManager.getInstance().getCurrentSong() != null && !TextUtils.isEmpty(PlaylistManager.getInstance().getCurrentSong().path)) {
                mediaPlayer.setDataSource(PlaylistManager.getInstance().getCurrentSong().path);
                PlaylistManager.getInstance().setSelectedSong(PlaylistManager.getInstance().getCurrentSong());
                mediaPlayer.prepareAsync();
                setState(1);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
            // In playlist mode a failure only shows a toast. Otherwise the song is published as
            // event_play_error, which LocalMusicFragment's delete subscriber uses to delete it,
            // and it is removed from the playlist. Playback skips forward only if that removal
            // succeeded.
            if (PlaylistManager.getInstance().isPlaylistMode()) {
                Toast.makeText(GlobalContext.getInstance().getContext(), appContext.getString(R.string.decode_fail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GlobalContext.getInstance().getContext(), appContext.getString(R.string.play_local_error), Toast.LENGTH_SHORT).show();
                // The copy is taken before removeCurrentSong, so subscribers still get the failed
                // song's data.
                Song data = new Song().copy(PlaylistManager.getInstance().getCurrentSong());
                NotificationCenter.getInstance().publish("event_play_error", data);
                if (PlaylistManager.getInstance().removeCurrentSong()) {
                    skip(true);
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If the current song changed during prepare, the stale one is not played. For example, if
        // B is tapped while A prepares, then current is B and selected is A, so B is reset and
        // prepared instead.
        if (PlaylistManager.getInstance().getCurrentSong() != null && !PlaylistManager.getInstance().getCurrentSong().equals(PlaylistManager.getInstance().getSelectedSong())) {
            loadCurrentSong();
        } else {
            if (isPrepared()) {
                if (playbackListener != null) {
                    playbackListener.onPrepared();
                }
            }
            startProgressUpdates();
            setState(2);
            // The listener starts the player on state 2, so playback has begun here.
            if (playbackListener != null) {
                playbackListener.onPlaybackStarted();
            }
        }
    }

    @Override
    public void stop() {
        // State -1 is set immediately so loadCurrentSong ignores calls until the background reset
        // has finished and state 0 has been posted back to the main thread.
        setState(-1);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    NLog.d("MediaPlayerHolder", "reset()");
                    mediaPlayer.reset();
                }
                if (mainHandler == null) {
                    mainHandler = new Handler(appContext.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(0);

                    }
                });
            }
        });
    }

    @Override
    public void resetAndPlay() {
        // Like stop, but prepareCurrentSong runs on the main thread only after the reset, so
        // setDataSource finds an idle player.
        setState(-1);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    NLog.d("MediaPlayerHolder", "resetAndPlay()");
                    mediaPlayer.reset();
                }
                if (mainHandler == null) {
                    mainHandler = new Handler(appContext.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setState(0);
                        prepareCurrentSong();
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        // Does nothing without a player. Focus, the receiver and the position updates are released
        // only together with the player.
        if (isPrepared()) {
            stopProgressUpdates();
            mediaPlayer.release();
            // Clearing the field makes isPrepared false, so later calls to seekTo, skipToPrevious
            // and isPlaying do nothing.
            mediaPlayer = null;
            abandonAudioFocus();
            unregisterReceiver();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    @Override
    public void togglePlayback() {
        // State 0, on a fresh holder or after a reset, loads and prepares the current song; any
        // other state pauses or resumes.
        if (this.getState() == 0) {
            loadCurrentSong();
        } else {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public boolean isPrepared() {
        // True as soon as a player object exists, including while it is still preparing.
        return mediaPlayer != null;
    }

    @Override
    public void skip(boolean skipForward) {
        skipTrack(skipForward);
    }

    private void skipTrack(boolean skipForward) {


        // A negative index means no current song, so nothing is loaded.
        int currentIndex = PlaylistManager.getInstance().getCurrentIndex();
        if (currentIndex < 0)
            return;

        try {
            // Loop style 1 picks a random index anywhere in the playlist, possibly the current
            // one: with 10 songs it picks 0 to 9. Every other style steps by one; from index 4
            // that gives 5 forward or 3 back. An error from selectSongAt is logged, and
            // loadCurrentSong still runs.
            int mode = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
            switch (mode) {
                case 0:
                    if (skipForward) {
                        currentIndex++;
                    } else {
                        currentIndex--;
                    }
                    break;
                case 1:
                    Random random = new Random();
                    currentIndex = random.nextInt(PlaylistManager.getInstance().getPlaylist().size());
                    break;
                case 2:
                    if (skipForward) {
                        currentIndex++;
                    } else {
                        currentIndex--;
                    }
                    break;
                default: {
                    if (skipForward) {
                        currentIndex++;
                    } else {
                        currentIndex--;
                    }
                    break;
                }
            }
            PlaylistManager.getInstance().selectSongAt(currentIndex);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        loadCurrentSong();
    }

    @Override
    public void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Both getters read mediaPlayer directly, so callers must first check isPrepared.
     */
    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }


    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }


    /**
     * Reconfigures MediaPlayer according to audio focus settings. If we have focus, it will play
     * normally; if we don't have focus, it will either pause the MediaPlayer or set it to a low
     * volume, depending on what is allowed by the current focus settings.
     */
    private void applyVolume() {
        // The pause path runs while playOnFocus is still set after a transient loss, so focus is
        // kept. When focus returns, the volume goes back to full, startPlayback resumes, and the
        // flag is cleared.
        if (focusState == FOCUS_NO_FOCUS_NO_DUCK) {
            pausePlayback();
        } else {
            if (focusState == FOCUS_NO_FOCUS_CAN_DUCK) {
                // Ducking lowers both channels to 0.2 and keeps playing.
                mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else {
                mediaPlayer.setVolume(FULL_VOLUME, FULL_VOLUME);
            }
            if (playOnFocus) {
                startPlayback();
                playOnFocus = false;
            }
        }
    }

    /**
     * Remote controls use this check: before any player exists they only show the start hint and
     * do nothing else.
     */
    private boolean ensurePlayerReady() {
        boolean ready = mediaPlayer != null;
        if (!ready) {
            Toast.makeText(GlobalContext.getInstance().getContext(), GlobalContext.getInstance().getContext().getString(R.string.play_start_hint), Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Previous and next do nothing in playlist mode. A noisy-audio warning or a Bluetooth
            // disconnect pauses playback, and a Bluetooth connect resumes it when a current song
            // exists.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case MusicNotificationManager.ACTION_PREV:
                    if (ensurePlayerReady()) {
                        if (!PlaylistManager.getInstance().isPlaylistMode()) {
                            skip(false);
                        }
                    }
                    break;
                case MusicNotificationManager.ACTION_PLAYPAUSE:
                    if (ensurePlayerReady()) {
                        togglePlayback();
                    }
                    break;
                case MusicNotificationManager.ACTION_NEXT:
                    if (ensurePlayerReady()) {
                        if (!PlaylistManager.getInstance().isPlaylistMode()) {
                            skip(true);
                        }
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    if (PlaylistManager.getInstance().getCurrentSong() != null) {
                        if (!isPlaying()) {
                            startPlayback();
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    if (PlaylistManager.getInstance().getCurrentSong() != null) {
                        pausePlayback();
                    }
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    if (PlaylistManager.getInstance().getCurrentSong() != null) {
                        // The headset plug intent carries state 0 for unplugged, which pauses, and
                        // 1 for plugged, which resumes; other values are ignored.
                        int state = intent.getIntExtra("state", -1);
                        switch (state) {
                            case 0:
                                pausePlayback();
                                break;
                            case 1:
                                if (!isPlaying()) {
                                    startPlayback();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every call builds a new session through initMediaSession.
     */
    MediaSessionCompat getMediaSession() {
        initMediaSession();
        return mediaSession;
    }


    private MediaSessionCompat mediaSession;

    /**
     * Session callbacks go to the same paths as the notification buttons; onSeekTo does nothing.
     * The session is activated, set to handle transport controls, and given the current song's
     * metadata.
     */
    private void initMediaSession() {
        mediaSession = new MediaSessionCompat(service, "AudioPlayer");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (ensurePlayerReady()) {
                    if (PlaylistManager.getInstance().getCurrentSong() != null && !isPlaying()) {
                        startPlayback();
                    }
                }
            }

            @Override
            public void onPause() {
                if (ensurePlayerReady()) {
                    if (PlaylistManager.getInstance().getCurrentSong() != null && isPlaying()) {
                        pausePlayback();
                    }
                }
            }

            @Override
            public void onSeekTo(long pos) {

            }

            @Override
            public void onSkipToNext() {
                if (ensurePlayerReady()) {
                    if (!PlaylistManager.getInstance().isPlaylistMode()) {
                        skip(true);
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (ensurePlayerReady()) {
                    if (!PlaylistManager.getInstance().isPlaylistMode()) {
                        skip(false);
                    }
                }
            }

            @Override
            public void onStop() {
                if (ensurePlayerReady()) {
                    if (PlaylistManager.getInstance().getCurrentSong() != null && isPlaying()) {
                        pausePlayback();
                    }
                }
            }

        });
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        updateMetadata(PlaylistManager.getInstance().getCurrentSong());

    }


    private void updateMetadata(Song song) {
        // A null song gives empty strings for artist, album and title.
        MediaMetadataCompat metaData = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song == null ? "" : song.artistName).putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song == null ? "" : song.albumName).putString(MediaMetadataCompat.METADATA_KEY_TITLE, song == null ? "" : song.title).build();
        mediaSession.setMetadata(metaData);
    }
}
