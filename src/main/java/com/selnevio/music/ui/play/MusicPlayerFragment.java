/*
 * Runs the now-playing screen: a full player with a cover pager, seek bar and action buttons, plus
 * a mini control bar, both driven by a bound MusicService whose PlayerAdapter does the playback.
 * State arrives two ways: PlaybackListener callbacks from the player, and NotificationCenter
 * topics for manual switches, player init, finished downloads and favourite changes, all
 * subscribed in onCreateView and removed in onDestroyView. In playlist mode an online TrackBean is
 * first resolved by a platform extractor into a Video, then turned into a one-song playlist and
 * loaded. In free mode each pager page is a playlist song and swiping skips tracks. The like and
 * download buttons follow the current item's download record and FavouriteCache.
 */
package com.selnevio.music.ui.play;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.Song;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.platform.DownloadExtractor;
import com.selnevio.music.platform.ExtractorGetter;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.ui.BlurTransformation;
import com.selnevio.music.ui.DownloadActivity;
import com.selnevio.music.ui.MainActivity;
import com.selnevio.music.ui.SleepTimerActivity;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.util.PlaybackAnimationUtil;
import com.selnevio.music.util.ShareUtils;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.util.Utils;
import com.selnevio.music.widget.ControlViewPager;
import com.selnevio.music.widget.ShapedImageView;
import com.selnevio.music.wink.FileDataSource;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.Video;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.PrefsUtils;
import com.wcc.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnClickListener so a single onClick switch serves every button that initView
 * registers, on both the full player and the mini control bar.
 */
public class MusicPlayerFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MusicPlayerFragment";

    private View rootView;
    private TextView titleName;
    private TextView authorName;
    private ImageView playPauseButton;
    private ProgressBar loadingProgress;
    private ProgressBar controlLoadingProgress;
    private TextView currentPositionText;
    private TextView durationText;
    private SeekBar songSeekBar;
    private ImageView likeButton;
    private ImageView downloadButton;
    private ImageView shareButton;
    private ImageView playlistButton;
    private ImageView loopButton;
    private View swipeHintLayout;

    /**
     * Public field, assigned in initView, so it stays null until onCreateView has run.
     */
    public View quickControl;
    private SeekBar controlSeekBar;
    private ShapedImageView controlLogo;
    private TextView controlTitle;
    private TextView controlAuthor;
    private ImageButton controlPlayPause;
    /**
     * True while the user drags either seek bar. onPositionChanged then stops moving the bars so
     * the thumb does not jump back under the finger, but it still updates the time text.
     */
    private boolean isSeeking = false;
    /**
     * Scratch pair of [minutes, seconds] for the current-position text, reused by
     * updatePlayingInfo and onPositionChanged instead of allocating each tick.
     */
    private Long[] durationParts = new Long[2];

    private View operationLayout;
    /**
     * Online track being resolved or played in playlist mode. It is set by the by-hand switch
     * event, cleared by resetPlaybackUi, checked again after extraction, and passed to
     * DownloadActivity.
     */
    private TrackBean currentTrack;
    /**
     * Resolved media for the current track. The key of its first resource identifies the download
     * record that the like and download states read.
     */
    private Video currentVideo;
    private PlaybackImageAdapter imageAdapter;
    private ControlViewPager playbackViewPager;

    /**
     * Created once in onServiceConnected. The null check keeps a reconnect from creating a second
     * listener object.
     */
    private PlaybackListener playbackListener;

    private ServiceConnection serviceConnection;
    private MusicService musicService;
    private PlayerAdapter playerAdapter;
    /**
     * Set true by bindPlaybackService and false only after unbindService succeeds.
     */
    private Boolean isBound;
    /**
     * Drives the cover rotation. It is created in initView, and created again lazily in
     * startLogoAnimation if it is still null.
     */
    private PlaybackAnimationUtil playbackAnimation;
    private MusicNotificationManager notificationManager;
    /**
     * Frame animation read back from the mini play/pause button while playing, kept so that
     * refreshPlayState can stop it when the state changes.
     */
    private AnimationDrawable playingAnimation;

    /**
     * The subscribers are held in fields so the exact same instances can be unsubscribed in
     * onDestroyView.
     */
    private SwitchCurrentPlayingSubscriber switchSubscriber = new SwitchCurrentPlayingSubscriber();
    private MediaPlayerSubscriber mediaPlayerSubscriber = new MediaPlayerSubscriber();
    private DownloadCompletedSubscriber downloadSubscriber = new DownloadCompletedSubscriber();

    /**
     * Handles a manual track switch. The UI is reset first. In playlist mode the incoming track's
     * text and cover are shown and its URL is resolved. In free mode the pager moves to the
     * current song and the player loads it.
     */
    class SwitchCurrentPlayingSubscriber implements TopicSubscriber<TrackBean> {

        @Override
        public void onEvent(String topic, TrackBean track) {
            if ("event_switch_current_playing_by_hand".equals(topic)) {
                resetPlaybackUi();
                // Swiping between covers is allowed only outside playlist mode, where the pager
                // pages map to playlist songs.
                playbackViewPager.setCanSlide(!PlaylistManager.getInstance().isPlaylistMode());
                if (PlaylistManager.getInstance().isPlaylistMode()) {
                    // A null track leaves the screen in the reset loading look that
                    // resetPlaybackUi just produced.
                    if(track == null) return;
                    titleName.setText(track.getTitle());
                    authorName.setText(track.getAuthor());
                    controlTitle.setText(track.getTitle());
                    controlAuthor.setText(track.getAuthor());
                    NLog.d(TAG, "SwitchCurrentPlayingSubscriber.loadImage()");
                    loadCoverImage(track.getImage());
                    currentTrack = track;
                    // Starts the asynchronous URL lookup. Playback begins from its success
                    // callback, not here.
                    loadDownloadUrl();
                } else {
                    imageAdapter.setItems((ArrayList<Song>) PlaylistManager.getInstance().getPlaylist());
                    // In free mode the page position is the playlist index plus one. For example,
                    // index 0 selects page 1 and index 4 selects page 5.
                    imageAdapter.setPosition(PlaylistManager.getInstance().getCurrentIndex() + 1);
                    playbackViewPager.setCurrentItem(PlaylistManager.getInstance().getCurrentIndex() + 1);
                    operationLayout.setVisibility(View.VISIBLE);
                    try {
                        // Exceptions from loading are only logged, so the handler returns normally
                        // after a load failure.
                        playerAdapter.loadCurrentSong();
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Reacts when the player reports that it is initialised. The toolbar's right button, which
     * opens the equalizer in onClick, is revealed. The operation row is shown unless playlist mode
     * has no track yet.
     */
    class MediaPlayerSubscriber implements TopicSubscriber<Object> {
        @Override
        public void onEvent(String topic, Object o) {
            if("event_media_player_init".equals(topic)) {
                rootView.findViewById(R.id.btn_tool_bar_right).setVisibility(View.VISIBLE);
                if (PlaylistManager.getInstance().isPlaylistMode() && currentTrack == null) {
                    return;
                }
                operationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the download and like buttons when a download finishes. This happens only in
     * playlist mode, and only when the finished key equals the key of the current video's first
     * resource.
     */
    class DownloadCompletedSubscriber implements TopicSubscriber<String> {

        @Override
        public void onEvent(String topic, String key) {
            if ("event_music_download_complete".equals(topic) && !TextUtils.isEmpty(key)) {
                if(PlaylistManager.getInstance().isPlaylistMode() && currentVideo != null) {
                    // The try wraps the resources.get(0) lookup, so an empty resource list or any
                    // other failure is logged and the event is ignored.
                    try {
                        if (key.equals(currentVideo.resources.get(0).getKey())) {
                            updateDownloadState(key);
                        }
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Handles only removal events, recomputing the like icon from FavouriteCache. In playlist mode
     * the path comes from the current video's download record, so a track without one shows as not
     * liked. In free mode it is the current song's own path.
     */
    private Subscriber<FavouriteChangeEvent> favouriteSubscriber = new Subscriber<FavouriteChangeEvent>() {
        @Override
        public void onEvent(FavouriteChangeEvent event) {
            if (FavouriteChangeEvent.REMOVED == event.type) {
                if (PlaylistManager.getInstance().isPlaylistMode()) {
                    if (currentVideo != null) {
                        likeButton.setEnabled(true);
                        // Favourites in playlist mode are keyed by the downloaded file's local
                        // path, not by the track, matching clickLike.
                        DownloadInfo file = FileDataSource.getInstance().getDownloadInfo(currentVideo.resources.get(0).getKey());
                        if (file != null && FavouriteCache.getInstance().containsPath(file.getLocalFilePath()))
                            likeButton.setImageResource(R.drawable.icon_like_true);
                        else
                            likeButton.setImageResource(R.drawable.icon_like_false);
                    }
                } else {
                    if (PlaylistManager.getInstance().getCurrentSong() != null) {
                        likeButton.setEnabled(true);
                        likeButton.setImageResource(FavouriteCache.getInstance().containsPath(PlaylistManager.getInstance().getCurrentSong().path) ? R.drawable.icon_like_true : R.drawable.icon_like_false);
                    }
                }
            }
        }
    };

    /**
     * Builds the binding callback. On connect it caches the service, its player holder and its
     * notification manager, then brings the UI in line with a player that may already be running.
     */
    private final ServiceConnection createServiceConnection() {
        return new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                musicService = ((MusicService.LocalBinder) service).getService();
                playerAdapter = musicService.getMediaPlayerHolder();
                notificationManager = musicService.getNotificationManager();
                // Registering the listener only on first connect keeps a single PlaybackListener
                // wired to the adapter.
                if (playbackListener == null) {
                    playbackListener = new PlaybackListener();
                    playerAdapter.setPlaybackInfoListener(playbackListener);
                }

                // For a player that is already prepared, the init event is republished so that
                // MediaPlayerSubscriber reveals the toolbar button and the operation row.
                if (null != playerAdapter) {
                    if (playerAdapter.isPrepared()) {
                        NotificationCenter.getInstance().publish("event_media_player_init", null);
                    }
                    // A player that is playing, or that reports state 3, has its screen rebuilt by
                    // restorePlayerStatus.
                    if (playerAdapter.isPlaying() || playerAdapter.getState() == 3) {
                        NLog.d(TAG, "onServiceConnected.restorePlayerStatus()");
                        restorePlayerStatus();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the service reference is dropped. playerAdapter and notificationManager
                // keep their last values.
                musicService = null;
            }
        };
    }

    /**
     * Binds the service to get a direct reference, and also starts it, so it stays running as a
     * started service after the fragment unbinds. When Utils.useForegroundService returns true it
     * is started as a foreground service. updatePlayingInfo later calls startForeground on it.
     */
    private void bindPlaybackService() {
        if (serviceConnection == null) {
            serviceConnection = createServiceConnection();
        }
        // The connection object is reused because unbindService must receive the same instance
        // that was bound.
        activity.bindService(new Intent(activity, MusicService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set right after the bind request, before onServiceConnected has delivered
        // the service.
        isBound = true;
        Intent intent = new Intent(activity, MusicService.class);
        if (Utils.useForegroundService()) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }

    /**
     * Exceptions from unbinding are logged and ignored. isBound stays true if unbindService threw.
     */
    private void unbindPlaybackService() {
        try {
            if (isBound && activity != null) {
                activity.unbindService(serviceConnection);
                isBound = false;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound when the fragment is created, before any view exists, rather than
        // when views are built.
        bindPlaybackService();
        // Retained across configuration changes, so fields such as playerAdapter, currentTrack and
        // currentVideo survive while the view is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_player, container, false);
        // Pads the custom toolbar for the status bar height via StatusBarUtil.
        StatusBarUtil.fitStatusBar(activity, rootView.findViewById(R.id.custom_toolbar));
        // Views must exist before the seek bar listeners are set and before any subscriber can
        // fire.
        initView();
        setupSeekBarListeners();
        // Subscriptions are made together with the view because every handler writes to views.
        // onDestroyView removes these same four.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_by_hand", switchSubscriber);
        NotificationCenter.getInstance().subscribe("event_media_player_init", mediaPlayerSubscriber);
        NotificationCenter.getInstance().subscribe("event_music_download_complete", downloadSubscriber);
        NotificationCenter.getInstance().subscribe(FavouriteChangeEvent.class, favouriteSubscriber);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rotation resumes only if the player is actually playing, so a paused song stays
        // still on return.
        if (playerAdapter != null && playerAdapter.isPlaying()) {
            playbackAnimation.resume();
        }
        // The loop style is re-read on every resume so the icon matches the stored value. A
        // missing preference defaults to 0.
        int loopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        applyLoopStyle(loopStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the screen when it becomes visible during playback, since progress updates were
        // paused in onStop.
        if (playerAdapter != null && playerAdapter.isPlaying()) {
            NLog.d(TAG, "onStart.restorePlayerStatus()");
            restorePlayerStatus();
        }
    }

    @Override
    public void onPause() {
        // playbackAnimation is created in initView, so this assumes onCreateView has already run.
        playbackAnimation.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses the progress updates, but only when the player is prepared.
        if (playerAdapter != null) {
            if(playerAdapter.isPrepared())
                playerAdapter.pauseProgressUpdates();
        }
        super.onStop();
    }

    /**
     * Looks up the views and wires click listeners. If playback is already running, it fills the
     * screen from the current song. Last, it builds the cover pager adapter and its swipe
     * listener.
     */
    private void initView() {
        NLog.d(TAG, "initView()");
        titleName = (TextView) rootView.findViewById(R.id.toolbar_title_name);
        authorName = (TextView) rootView.findViewById(R.id.toolbar_title_author);
        songSeekBar = (SeekBar) rootView.findViewById(R.id.song_seek_bar);
        playPauseButton = (ImageView) rootView.findViewById(R.id.btn_play_pause);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading);
        controlLoadingProgress = (ProgressBar) rootView.findViewById(R.id.control_loading);
        ImageView nextButton = (ImageView) rootView.findViewById(R.id.btn_next);
        ImageView previousButton = (ImageView) rootView.findViewById(R.id.btn_previous);
        currentPositionText = (TextView) rootView.findViewById(R.id.tv_current_position);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        downloadButton = (ImageView) rootView.findViewById(R.id.btn_download);

        quickControl = rootView.findViewById(R.id.quick_control);
        controlSeekBar = (SeekBar) rootView.findViewById(R.id.control_seek_bar);
        controlLogo = (ShapedImageView) rootView.findViewById(R.id.control_logo);
        controlTitle = (TextView) rootView.findViewById(R.id.control_title);
        controlAuthor = (TextView) rootView.findViewById(R.id.control_author);
        controlPlayPause = (ImageButton) rootView.findViewById(R.id.control_play_pause);
        ImageButton controlNext = (ImageButton) rootView.findViewById(R.id.control_next);

        playlistButton = (ImageView) rootView.findViewById(R.id.btn_playlist);
        loopButton = (ImageView) rootView.findViewById(R.id.btn_loop);
        operationLayout = rootView.findViewById(R.id.operation_layout);
        likeButton = (ImageView) rootView.findViewById(R.id.btn_like);
        shareButton = (ImageView) rootView.findViewById(R.id.btn_share);
        playbackViewPager = (ControlViewPager) rootView.findViewById(R.id.playback_viewpager);
        swipeHintLayout = rootView.findViewById(R.id.swipe_hint_layout);

        controlPlayPause.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        controlNext.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_tool_bar_right).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_time_off).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share).setOnClickListener(this);
        rootView.findViewById(R.id.swipe_hint_bg).setOnClickListener(this);
        playbackAnimation = new PlaybackAnimationUtil();

        // The operation row starts visible only for a prepared player. Playlist mode also needs a
        // resolved track.
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            if (currentTrack != null && playerAdapter != null && playerAdapter.isPrepared()) {
                //  播放模式初始化
                operationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (playerAdapter != null && playerAdapter.isPrepared()) {
                //  自由模式初始化
                operationLayout.setVisibility(View.VISIBLE);
            }
        }

        Song cur = PlaylistManager.getInstance().getCurrentSong();

        // Text and cover are filled here only while playing. Otherwise restorePlayerStatus or the
        // player events fill them later.
        if (cur != null && playerAdapter != null && playerAdapter.isPlaying()) {
            //  初始化信息
            titleName.setText(cur.title);
            // An empty artist name shows the unknown string on both the full player and the mini
            // bar.
            authorName.setText(TextUtils.isEmpty(cur.artistName) ? activity.getString(R.string.unknown) : cur.artistName);
            controlTitle.setText(cur.title);
            controlAuthor.setText(TextUtils.isEmpty(cur.artistName) ? activity.getString(R.string.unknown) : cur.artistName);
            NLog.d(TAG, "init.loadImage()");
            loadCoverImage(cur.image);
            if (PlaylistManager.getInstance().isPlaylistMode()) {
                currentVideo = PlaylistManager.getInstance().getCurrentVideo();
                // A downloaded playlist-mode track enables like and disables download. Any other
                // track shows download enabled and like disabled.
                if(currentVideo != null && FileDataSource.getInstance().isDownloaded(currentVideo.resources.get(0).getKey())) { // 已下载
                    updateDownloadState(currentVideo.resources.get(0).getKey());
                } else {
                    showNotDownloadedState();
                }
            } else {
                // Free-mode songs are local files, so like is always enabled and download shows
                // the already-downloaded icon, disabled.
                likeButton.setEnabled(true);
                likeButton.setImageResource(FavouriteCache.getInstance().containsPath(cur.path) ? R.drawable.icon_like_true : R.drawable.icon_like_false);
                downloadButton.setEnabled(false);
                downloadButton.setImageResource(R.drawable.ic_download_thin_already);
            }
        }

        imageAdapter = new PlaybackImageAdapter(activity, playbackViewPager);
        // Swipes change songs only in free mode. Start and end of a swipe pause and resume the
        // rotation, and it resumes only if the player is playing.
        imageAdapter.setSwitchListener(new PlaybackImageAdapter.IOnSwitchListener() {
            @Override
            public void onSwitch(boolean next) {
                if(!PlaylistManager.getInstance().isPlaylistMode()) {
                    if(next) {
                        playNext();
                    } else {
                        playPrevious();
                    }
                }
            }

            @Override
            public void onSwitchStart() {
                if (playbackAnimation != null) {
                    playbackAnimation.pause();
                }
            }

            @Override
            public void onSwitchEnd() {
                if (playbackAnimation != null && playerAdapter != null && playerAdapter.isPlaying()) {
                    playbackAnimation.resume();
                }
            }
        });
        // The adapter is attached last, after its switch listener, so the first swipe already
        // reaches the listener.
        playbackViewPager.setAdapter(imageAdapter);
    }

    /**
     * Chooses a cover URL by fallback: the given URL first. In free mode it then tries the album
     * art for the current song's album id, then the thumbnail of the download record owning the
     * song's path. With no URL at all, default drawables are used and the background blurs a
     * bundled image.
     */
    private void loadCoverImage(String imageUrl) {
        try {
            if (TextUtils.isEmpty(imageUrl) && !PlaylistManager.getInstance().isPlaylistMode() && PlaylistManager.getInstance().getCurrentSong() != null && PlaylistManager.getInstance().getCurrentSong().albumId >= 0) {
                imageUrl = SongProvider.getAlbumArt(activity, PlaylistManager.getInstance().getCurrentSong().albumId);
                if(TextUtils.isEmpty(imageUrl)) {
                    DownloadInfo downloadInfo = FileDataSource.getInstance().getDownloadInfoByPath(PlaylistManager.getInstance().getCurrentSong().path);
                    if(downloadInfo != null) {
                        MediaResource resource = (MediaResource) downloadInfo.getResource();
                        if (resource != null && resource.getOwner() != null) {
                            imageUrl = resource.getOwner().thumbnailUrl;
                        }
                    }
                }
            }

            // The pager cover is set after a 200 ms delay on whatever view the adapter reports as
            // current at that moment. If it reports none, the pager cover is left unchanged.
            if (TextUtils.isEmpty(imageUrl)) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View singleView = imageAdapter.getCurrentView();
                        if(singleView != null) {
                            ImageView logo = singleView.findViewById(R.id.song_logo);
                            logo.setImageResource(R.drawable.default_cover_large);
                        }
                    }
                }, 200);
                // The mini bar and the blurred background are updated immediately. Only the pager
                // cover waits for the delay.
                controlLogo.setImageResource(R.drawable.default_cover_small);
                Glide.with(this).load(R.drawable.play_bg).apply(RequestOptions.bitmapTransform(new BlurTransformation(30, 10))).into((ImageView) rootView.findViewById(R.id.play_bg));
            } else {
                Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_album_default).into(controlLogo);
                // Copied into a local because imageUrl is reassigned above, and the Runnable can
                // only capture an effectively final value.
                String coverUrl = imageUrl;
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View singleView = imageAdapter.getCurrentView();
                        if(singleView != null) {
                            ImageView logo = singleView.findViewById(R.id.song_logo);
                            Glide.with(activity).load(coverUrl).into(logo);
                        }
                    }
                }, 200);
                Glide.with(this).load(imageUrl).apply(RequestOptions.bitmapTransform(new BlurTransformation(30, 10))).into((ImageView) rootView.findViewById(R.id.play_bg));
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the screen for an existing player. Both seek bars are enabled only when it is
     * prepared. The pager is refilled and set to index plus one, and sliding is locked in playlist
     * mode. The rotation then starts, and for a prepared player the text, progress and play state
     * are refreshed by updatePlayingInfo(true, false).
     */
    private void restorePlayerStatus() {
        controlSeekBar.setEnabled(playerAdapter.isPrepared());
        songSeekBar.setEnabled(playerAdapter.isPrepared());
        imageAdapter.setItems((ArrayList<Song>) PlaylistManager.getInstance().getPlaylist());
        imageAdapter.setPosition(PlaylistManager.getInstance().getCurrentIndex() + 1);
        playbackViewPager.setCurrentItem(PlaylistManager.getInstance().getCurrentIndex() + 1);
        playbackViewPager.setCanSlide(!PlaylistManager.getInstance().isPlaylistMode());
        startLogoAnimation();
        if (playerAdapter != null) {
            if (playerAdapter.isPrepared()) {
                // Restoring a prepared player also resumes its progress updates, not just the UI.
                playerAdapter.resumeProgressUpdates();
                NLog.d(TAG, "restorePlayerStatus.updatePlayingInfo()");
                // restore is true, so seek bars and play state are copied from the player.
                // startPlay is false, so playback is not started again.
                updatePlayingInfo(true, false);
            }
        }
    }

    /**
     * Fills title, artist, bars, times, cover and buttons from the current song. startPlay first
     * starts the MediaPlayer and, 250 ms later, promotes the service to foreground with a fresh
     * notification. restore copies the player's position into the bars, refreshes the play state
     * and later drops foreground status.
     */
    private void updatePlayingInfo(boolean restore, boolean startPlay) {
        if (startPlay) {
            playerAdapter.getMediaPlayer().start();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (musicService != null) {
                            // Runs only if the service is still connected. Errors from building or
                            // posting the notification are logged.
                            musicService.startForeground(MusicNotificationManager.NOTIFICATION_ID, notificationManager.buildNotification());
                        }
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
                }
            }, 250);
        }
        Song song = PlaylistManager.getInstance().getCurrentSong();
        if (song != null) {
            titleName.setText(song.title);
            authorName.setText(TextUtils.isEmpty(song.artistName) ? activity.getString(R.string.unknown) : song.artistName);
            controlTitle.setText(song.title);
            controlAuthor.setText(TextUtils.isEmpty(song.artistName) ? activity.getString(R.string.unknown) : song.artistName);
            // Both bars use the duration as their max, so progress values are in the same units
            // that seekTo receives.
            songSeekBar.setMax(playerAdapter.getDuration());
            controlSeekBar.setMax(playerAdapter.getDuration());
            long length = playerAdapter.getCurrentPosition();
            // Splits the position in milliseconds into minutes and leftover seconds. For example,
            // 125000 ms gives 2 minutes and 125 minus 120 equals 5 seconds, shown as 02:05.
            // Minutes are not wrapped into hours, so 3725000 ms shows as 62:05.
            durationParts[0] = TimeUnit.MILLISECONDS.toMinutes(length);
            durationParts[1] = TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(length));
            String string = String.format(Locale.getDefault(), "%1$02d:%2$02d", durationParts[0], durationParts[1]);
            currentPositionText.setText("" + string);

            Long[] totalParts = new Long[2];
            long duration = playerAdapter.getDuration();
            totalParts[0] = TimeUnit.MILLISECONDS.toMinutes(duration);
            // Same split for the total length. A 245000 ms song gives 4 minutes and 5 seconds,
            // shown as 04:05.
            totalParts[1] = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

            string = String.format(Locale.getDefault(), "%1$02d:%2$02d", totalParts[0], totalParts[1]);
            durationText.setText("" + string);

            NLog.d(TAG, "updatePlayingInfo.loadImage()");
            loadCoverImage(song.image);
            // Playlist mode takes the like and download look from the download record of the
            // current video.
            if (PlaylistManager.getInstance().isPlaylistMode()) {
                currentVideo = PlaylistManager.getInstance().getCurrentVideo();
                if (currentVideo != null && FileDataSource.getInstance().isDownloaded(currentVideo.resources.get(0).getKey())) {// 已下载
                    updateDownloadState(currentVideo.resources.get(0).getKey());
                } else {
                    showNotDownloadedState();
                }
            } else {
                likeButton.setEnabled(true);
                likeButton.setImageResource(FavouriteCache.getInstance().containsPath(song.path) ? R.drawable.icon_like_true : R.drawable.icon_like_false);
                downloadButton.setEnabled(false);
                downloadButton.setImageResource(R.drawable.ic_download_thin_already);
            }
        }
        // After 250 ms, if the service is in the foreground, stopForeground(false) takes it out of
        // foreground while keeping the notification. The notification is then reposted under the
        // same id and the service's foreground flag is cleared.
        if (restore) {
            controlSeekBar.setProgress(playerAdapter.getCurrentPosition());
            songSeekBar.setProgress(playerAdapter.getCurrentPosition());
            refreshPlayState();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicService != null && musicService.getForeground()) {
                        musicService.stopForeground(false);
                        musicService.getNotificationManager().getNotificationManager().notify(MusicNotificationManager.NOTIFICATION_ID, musicService.getNotificationManager().getBuilder().build());
                        musicService.setForegroundState(false);
                    }
                }
            }, 250);
        }
    }

    /**
     * Posted on the mini button's queue so it runs on the UI thread. States 3 and 0 show play
     * icons and stop the animations. State 1 shows the loading spinners. Any other state shows the
     * animated mini button and the pause icon, and resumes the rotation.
     */
    private void refreshPlayState() {
        controlPlayPause.post(new Runnable() {
            @Override
            public void run() {
                // change ui according to current state
                if (playerAdapter.getState() == 3 || playerAdapter.getState() == 0) {
                    showPlayingState();
                    if (playingAnimation != null) {
                        playingAnimation.stop();
                    }
                    controlPlayPause.setImageResource(R.drawable.ic_control_play);
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playbackAnimation.pause();
                } else if (playerAdapter.getState() == 1) {
                    showLoadingState();
                    if (playingAnimation != null) {
                        playingAnimation.stop();
                    }
                    controlPlayPause.setImageResource(R.drawable.ic_control_play);
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    playbackAnimation.pause();
                } else {
                    showPlayingState();

                    controlPlayPause.setImageResource(R.drawable.music_play_animation);
                    // The animated drawable is read back from the button after setting it, so it
                    // can be started now and stopped on the next state change.
                    playingAnimation = (AnimationDrawable) controlPlayPause.getDrawable();
                    if (playingAnimation != null) {
                        playingAnimation.start();
                    }
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    playbackAnimation.resume();
                }
            }
        });
    }

    /**
     * Receives the player's callbacks and turns them into UI updates. Position ticks and state
     * changes are the main drivers of the screen.
     */
    class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onPlaybackStarted() {
            super.onPlaybackStarted();
            showPlayingState();
            startLogoAnimation();
            // The swipe hint shows on each playback start until the user taps its background,
            // which stores the flag in onClick.
            if (PrefsUtils.getBoolean(GlobalContext.getInstance().getContext(), "swipe_hint_has_shown", false)) {
                swipeHintLayout.setVisibility(View.GONE);
            } else {
                swipeHintLayout.setVisibility(View.VISIBLE);
            }
            // Logs a play_success event with the platform name only for resolved online tracks.
            if(PlaylistManager.getInstance().isPlaylistMode() && currentTrack != null) {
                Bundle params = new Bundle();
                params.putString("p", SearchPlatformManager.getPlatformName(currentTrack.getPlatform()));
                AnalyticsUtils.logEvent("play_success", params);
            }
        }

        @Override
        public void onPlaybackCompleted() {

        }

        @Override
        public void onPositionChanged(final int position) {
            // Posted so the view updates run on the UI thread's queue whatever thread reports the
            // position.
            currentPositionText.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSeeking) {
                        controlSeekBar.setProgress(position);
                        songSeekBar.setProgress(position);
                    }
                    // For example, position 59999 gives 0 minutes and 59 seconds, shown as 00:59.
                    durationParts[0] = TimeUnit.MILLISECONDS.toMinutes(position);
                    durationParts[1] = TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position));
                    String string = String.format(Locale.getDefault(), "%1$02d:%2$02d", durationParts[0], durationParts[1]);
                    currentPositionText.setText("" + string);
                }
            });
        }

        @Override
        public void onStateChanged(int state) {

            refreshPlayState();

            // Reads the player's own state rather than the argument. For state 2 it starts the
            // MediaPlayer, refreshes all info, and publishes the switch to other listeners.
            if (playerAdapter.getState() == 2) { //  播放状态改变刷新数据
                NLog.d(TAG, "onStateChanged.updatePlayingInfo()");
                updatePlayingInfo(false, true);
                NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
            }
        }
    }

    /**
     * Each bar keeps its own last user-set value in a field. The seek is issued once, when the
     * finger lifts, not on every move. For example, dragging to 30000 and releasing calls
     * seekTo(30000).
     */
    private void setupSeekBarListeners() {
        songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            // Only user drags are stored, so programmatic setProgress calls from position ticks do
            // not change the seek target.
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    progress = progressValue;
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                playerAdapter.seekTo(progress);
            }
        });

        controlSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    progress = progressValue;
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                if (playerAdapter != null) {
                    playerAdapter.seekTo(progress);
                }
            }
        });
    }

    /**
     * Routes every click. Next and previous are ignored in playlist mode, matching the disabled
     * swipe there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play_pause:
            case R.id.control_play_pause:
                togglePlayPause();
                break;
            case R.id.control_next:
            case R.id.btn_next:
                if (!PlaylistManager.getInstance().isPlaylistMode()) {
                    playNext();
                }
                break;
            case R.id.btn_previous:
                if(!PlaylistManager.getInstance().isPlaylistMode()) {
                    playPrevious();
                }
                break;
            case R.id.btn_download:
                startDownload();
                break;
            case R.id.btn_tool_bar_right:
                openEqualizer();
                break;
            case R.id.btn_back:
                NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_COLLAPSE_PANEL);
                break;
            case R.id.btn_like:
                // The like button stays disabled until a favourite callback re-enables it, which
                // stops repeat taps while the insert or delete runs.
                likeButton.setEnabled(false);
                clickLike();
                break;
            case R.id.btn_time_off:
                startActivity(new Intent(activity, SleepTimerActivity.class));
                // The sleep timer screen opens first, then a common_id analytics event records the
                // tap.
                Bundle params = new Bundle();
                params.putString("event_key", "playback_sleep");
                AnalyticsUtils.logEvent("common_id", params);
                break;
            case R.id.btn_loop:
                cycleLoopStyle();
                break;
            case R.id.btn_playlist:
                openPlaylist();
                break;
            case R.id.btn_share:
                shareSong();
                break;
            case R.id.swipe_hint_bg:
                swipeHintLayout.setVisibility(View.GONE);
                // Storing the flag keeps the hint hidden on later playback starts, as checked in
                // onPlaybackStarted.
                PrefsUtils.putBoolean(GlobalContext.getInstance().getContext(), "swipe_hint_has_shown", true);
                break;
        }
    }


    /**
     * In playlist mode the favourite is keyed by the downloaded file's local path, so nothing
     * happens for a track with no download record. Before adding, that path is written into the
     * current Song so the inserted favourite points at the local file. In free mode the song's own
     * path is used.
     */
    private void clickLike() {
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            currentVideo = PlaylistManager.getInstance().getCurrentVideo();
            if (currentVideo == null)
                return;
            DownloadInfo file = FileDataSource.getInstance().getDownloadInfo(currentVideo.resources.get(0).getKey());
            if(file == null)
                return;
            String path = file.getLocalFilePath();
            if (FavouriteCache.getInstance().containsPath(path)) {
                updateFavourite(false, path);
            } else {
                PlaylistManager.getInstance().getCurrentSong().path = path;
                updateFavourite(true, path);
            }
        } else {
            if (PlaylistManager.getInstance().getCurrentSong() == null)
                return;

            String path = PlaylistManager.getInstance().getCurrentSong().path;
            if (FavouriteCache.getInstance().containsPath(path)) {
                updateFavourite(false, path);
            } else {
                updateFavourite(true, path);
            }
        }
    }


    /**
     * Adds use the current Song and removes go by path. Each branch logs its analytics event right
     * away, without waiting for the database callback. Only a delete that removed at least one row
     * re-enables the button.
     */
    private void updateFavourite(boolean isAdd, String ref) {
        if (isAdd) {
            FavouriteUtils.addFavourite(activity.getContentResolver(), PlaylistManager.getInstance().getCurrentSong(), new FavouriteUtils.OnInsertFavouriteCallback() {
                @Override
                public void onInserted(Song song) {
                    likeButton.setEnabled(true);
                    likeButton.setImageResource(R.drawable.icon_like_true);
                }
            });
            Bundle params = new Bundle();
            params.putString("event_key", "playback_like");
            AnalyticsUtils.logEvent("common_id", params);
        } else {
            FavouriteUtils.removeFavouriteByPath(activity.getContentResolver(), ref, new FavouriteUtils.OnDeleteFavouriteCallback() {
                @Override
                public void onDeleted(int rowNum) {
                    if (rowNum > 0) {
                        likeButton.setEnabled(true);
                        likeButton.setImageResource(R.drawable.icon_like_false);
                    }
                }
            });
            Bundle params = new Bundle();
            params.putString("event_key", "playback_like_cancel");
            AnalyticsUtils.logEvent("common_id", params);
        }
    }

    /**
     * Shares the title currently shown on screen, anchored on the share button.
     */
    private void shareSong() {
        ShareUtils.shareAppWithDescription(activity, shareButton, titleName.getText().toString());
        Bundle params = new Bundle();
        params.putString("event_key", "playback_share");
        AnalyticsUtils.logEvent("common_id", params);
    }

    /**
     * Opens the system audio effect panel bound to the player's audio session. Without a media
     * player it shows the start-playback toast. If no app handles the intent, startActivity throws
     * and an error toast is shown instead.
     */
    private void openEqualizer() {
        if (musicService.getMediaPlayerHolder() == null || musicService.getMediaPlayerHolder().getMediaPlayer() == null) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.play_start_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent effects = new Intent(android.media.audiofx.AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            effects.putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION, musicService.getMediaPlayerHolder().getMediaPlayer().getAudioSessionId());
            startActivityForResult(effects, 666);
            Bundle params = new Bundle();
            params.putString("event_key", "equalizer");
            AnalyticsUtils.logEvent("common_id", params);
        } catch (Exception e) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.equalization_error_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private void startDownload() {
        // The download screen opens only when PermissionUtil.checkAndRequest returns true.
        // Otherwise that call, with request code 1001, handles the permission and nothing more
        // happens here.
        if (PermissionUtil.checkAndRequest(activity, 1001)) {
            openDownloadActivity();
            Bundle params = new Bundle();
            params.putString("event_key", "play_download");
            AnalyticsUtils.logEvent("common_id", params);
        }
    }

    /**
     * Passes currentTrack to DownloadActivity, and it can be null.
     */
    private void openDownloadActivity() {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra(DownloadActivity.EXTRA_DATA_TRACK, currentTrack);
        // From Lollipop on, the download button is a shared element for the transition into
        // DownloadActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(activity, downloadButton, getString(R.string.transition_name_download));
            startActivity(intent, optionsCompat.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void openPlaylist() {
        Intent intent = new Intent(activity, PlaylistActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(activity, playlistButton, getString(R.string.transition_name_playlist));
            startActivity(intent, optionsCompat.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Cycles the stored style 0, 1, 2, then back to 0. From 2, incrementing gives 3, which wraps
     * to 0. The value is saved before the icon changes.
     */
    private void cycleLoopStyle() {
        int loopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        loopStyle++;
        if (loopStyle > 2) {
            loopStyle = 0;
        }
        PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", loopStyle);
        applyLoopStyle(loopStyle);
    }

    /**
     * Maps 0, 1 and 2 to the order, shuffle and repeat icons. Any other value leaves the icon
     * unchanged.
     */
    private void applyLoopStyle(int loopStyle) {
        switch (loopStyle) {
            case 0:
                loopButton.setImageResource(R.drawable.ic_loop_order);
                break;
            case 1:
                loopButton.setImageResource(R.drawable.ic_loop_shuffle);
                break;
            case 2:
                loopButton.setImageResource(R.drawable.ic_loop_repeat);
                break;
        }
    }

    /**
     * In playlist mode the network is checked first. Then, if the player is prepared, the UI is
     * reset and skip(false) is called.
     */
    private void playPrevious() {
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            if (!checkNetwork()) return;
        }

        if (checkPlayerReady()) {
            resetPlaybackUi();

            // Previous and next differ only in the flag passed to skip.
            playerAdapter.skip(false);
        }
    }

    /**
     * In playlist mode the network is checked only when starting playback, so pausing works
     * offline.
     */
    private void togglePlayPause() {
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            if (playerAdapter != null && !playerAdapter.isPlaying()) {
                if (!checkNetwork()) return;
            }
        }

        if (checkPlayerReady()) {
            playerAdapter.togglePlayback();
        }
    }

    private void playNext() {
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            if (!checkNetwork()) return;
        }

        if (checkPlayerReady()) {
            resetPlaybackUi();
            playerAdapter.skip(true);
        }
    }

    /**
     * Shows the network error toast and returns false when no network is available.
     */
    private boolean checkNetwork() {
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Ready means an adapter exists and is prepared. Otherwise a toast asks the user to start
     * playback first.
     */
    private boolean checkPlayerReady() {
        boolean ready = playerAdapter != null && playerAdapter.isPrepared();

        if (!ready) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.play_start_hint, Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    /**
     * Swaps both play/pause buttons for spinners and disables both seek bars while a track loads.
     */
    private void showLoadingState() {
        loadingProgress.setVisibility(View.VISIBLE);
        controlLoadingProgress.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.GONE);
        controlPlayPause.setVisibility(View.GONE);
        songSeekBar.setEnabled(false);
        controlSeekBar.setEnabled(false);
    }

    /**
     * Hides the spinners and shows both play/pause buttons. Only the full-screen seek bar is
     * enabled.
     */
    private void showPlayingState() {
        loadingProgress.setVisibility(View.GONE);
        controlLoadingProgress.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        controlPlayPause.setVisibility(View.VISIBLE);
        songSeekBar.setEnabled(true);
        controlSeekBar.setEnabled(false);
    }

    /**
     * Used after a decode error: play icons are shown and both seek bars are disabled.
     */
    private void showIdleState() {
        loadingProgress.setVisibility(View.GONE);
        controlLoadingProgress.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);
        controlPlayPause.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.ic_play);
        controlPlayPause.setImageResource(R.drawable.ic_control_play);
        songSeekBar.setEnabled(false);
        controlSeekBar.setEnabled(false);
    }

    /**
     * Resolves the track's playable URL with the platform extractor. On success it stores the
     * Video and final URL, replaces the playlist with one Song, prepares it, moves the pager,
     * announces the switch and loads the player. A null track, an empty result or a failure all
     * end in showDecodeError.
     */
    private void loadDownloadUrl() {
        if (currentTrack == null) {
            showDecodeError();
            return;
        }
        DownloadExtractor extractor = ExtractorGetter.getExtractor(activity, currentTrack.getPlatform());
        extractor.setCallback(new DownloadExtractor.IOnGetDownloadUrlCallBack() {
            @Override
            public void onSuccess(final Video videoFile) {
                // Results are dropped when isGoneOrFinishing returns true, so no view is touched
                // after the check reports the fragment gone.
                if (isGoneOrFinishing()) return;

                if (videoFile == null || videoFile.resources == null || videoFile.resources.size() == 0) {
                    showDecodeError();
                    return;
                }

                NLog.i("PlaySongService", "videoFile = " + videoFile.resources.get(0).getUrl());
                // Checked again because a by-hand switch during extraction runs resetPlaybackUi,
                // which nulls currentTrack.
                if (currentTrack == null) {
                    showDecodeError();
                    return;
                }
                currentVideo = videoFile;
                currentTrack.setFinalUrl(videoFile.resources.get(0).getUrl());
                if (FileDataSource.getInstance().isDownloaded(videoFile.resources.get(0).getKey())) {
                    updateDownloadState(videoFile.resources.get(0).getKey());
                } else {
                    showNotDownloadedState();
                }

                operationLayout.setVisibility(View.VISIBLE);

                List<Song> list = new ArrayList<>();
                // Builds a single Song from the track's id, title, duration, resolved URL and
                // author. The image is set separately below.
                Song song = new Song(currentTrack.getId(), currentTrack.getTitle(), -1, -1, currentTrack.getDuration(), currentTrack.getFinalUrl(), -1, "", -1, currentTrack.getAuthor());
                song.image = currentTrack.getImage();
                list.add(song);

                // The playlist becomes this one song, so in playlist mode the queue holds only the
                // resolved track.
                PlaylistManager.getInstance().replacePlaylist(list);
                PlaylistManager.getInstance().prepareVideo(list.get(0), true, SearchPlatformManager.getVideoSource(currentTrack.getPlatform()));

                imageAdapter.setItems((ArrayList<Song>) PlaylistManager.getInstance().getPlaylist());
                // Uses the index without the plus-one offset used by the free-mode paths.
                imageAdapter.setPosition(PlaylistManager.getInstance().getCurrentIndex());
                playbackViewPager.setCurrentItem(PlaylistManager.getInstance().getCurrentIndex());
                NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
                try {
                    playerAdapter.loadCurrentSong();
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }

            @Override
            public void onFailure() {
                if (isGoneOrFinishing()) return;
                showDecodeError();
            }
        });
        // The extraction is started only after the callback is set, so no result can arrive before
        // it.
        extractor.extract(currentTrack);
    }

    /**
     * Shows the decode failure toast, resets and idles the UI, stops the player if one exists, and
     * hides the operation row.
     */
    private void showDecodeError() {
        Toast.makeText(GlobalContext.getInstance().getContext(), getString(R.string.decode_fail), Toast.LENGTH_SHORT).show();
        resetPlaybackUi();
        showIdleState();
        if(playerAdapter != null) {
            playerAdapter.stop();
        }
        operationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the cover rotation 200 ms later on the pager's current page, rotating both the logo
     * and its background. If the adapter reports no current page, nothing starts.
     */
    private void startLogoAnimation() {
        if (playbackAnimation == null) {
            playbackAnimation = new PlaybackAnimationUtil();
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View singleView = imageAdapter.getCurrentView();
                if(singleView != null) {
                    playbackAnimation.startRotationOn(singleView.findViewById(R.id.song_logo), singleView.findViewById(R.id.logo_bg));
                }
            }
        }, 200);
    }

    /**
     * Marks the key as downloaded by disabling download and enabling like. The like icon follows
     * whether FavouriteCache holds the record's local file path.
     */
    private void updateDownloadState(String key) {
        downloadButton.setEnabled(false);
        downloadButton.setImageResource(R.drawable.ic_download_thin_already);
        likeButton.setEnabled(true);
        DownloadInfo file = FileDataSource.getInstance().getDownloadInfo(key);
        if (FavouriteCache.getInstance().containsPath(file.getLocalFilePath()))
            likeButton.setImageResource(R.drawable.icon_like_true);
        else
            likeButton.setImageResource(R.drawable.icon_like_false);
    }

    /**
     * Like is disabled because playlist-mode favourites need the downloaded file's local path.
     */
    private void showNotDownloadedState() {
        downloadButton.setEnabled(true);
        downloadButton.setImageResource(R.drawable.ic_download_thin);
        likeButton.setEnabled(false);
        likeButton.setImageResource(R.drawable.icon_like_disable);
    }

    /**
     * Clears the times and bars and pauses the rotation. Playlist mode blanks the text and shows
     * the spinners while a new URL resolves. Free mode shows the controls and enables like. Both
     * clear currentTrack and currentVideo.
     */
    private void resetPlaybackUi() {
        currentPositionText.setText(getString(R.string.duration_initial_state));
        durationText.setText(getString(R.string.duration_initial_state));
        controlSeekBar.setProgress(0);
        songSeekBar.setProgress(0);
        playbackAnimation.pause();
        if (PlaylistManager.getInstance().isPlaylistMode()) {
            downloadButton.setEnabled(true);
            downloadButton.setImageResource(R.drawable.ic_download_thin);
            showLoadingState();
            titleName.setText("");
            authorName.setText("");
            controlTitle.setText("");
            controlAuthor.setText("");
            likeButton.setImageResource(R.drawable.icon_like_disable);
            likeButton.setEnabled(false);
            currentTrack = null;
            currentVideo = null;
        } else {
            downloadButton.setEnabled(false);
            downloadButton.setImageResource(R.drawable.ic_download_thin_already);
            likeButton.setEnabled(true);
            showPlayingState();
            currentTrack = null;
            currentVideo = null;
        }
    }

    /**
     * Unbinds and unsubscribes while views still exist, so no handler runs against a destroyed
     * view. The rotation is stopped before the view is released.
     */
    @Override
    public void onDestroyView() {
        unbindPlaybackService();
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_by_hand", switchSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_media_player_init", mediaPlayerSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_music_download_complete", downloadSubscriber);
        NotificationCenter.getInstance().unsubscribe(FavouriteChangeEvent.class, favouriteSubscriber);
        playbackAnimation.stop();
        super.onDestroyView();
    }
}
