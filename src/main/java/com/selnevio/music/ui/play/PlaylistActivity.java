/*
 * Shows the shared playlist in a panel over a blank area that closes the screen when tapped.
 * initViews feeds a PlaylistAdapter with PlaylistManager's own list object, so removals and clears
 * made through the manager appear after notifyDataSetChanged. It also sizes the panel from the
 * song count and restores the loop style saved in preferences. Tapping a song switches the manager
 * to video mode, makes that song current and publishes "event_switch_current_playing_by_hand". A
 * subscriber on "event_switch_current_playing_all" refreshes the highlight and the scroll
 * position.
 */
package com.selnevio.music.ui.play;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.bean.Song;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.DeviceManager;
import com.wcc.framework.util.PrefsUtils;

import java.util.ArrayList;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener {

    private ImageView loopIcon;
    private TextView loopText;
    private LinearLayout playlistLayout;
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;

    private SwitchCurrentPlaylistPlayingSubscriber switchSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        initImmersiveTitle();
        initViews();

        // Subscribed after initViews so the adapter and list view exist before any event arrives;
        // removed again in onDestroy.
        switchSubscriber = new SwitchCurrentPlaylistPlayingSubscriber();
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", switchSubscriber);

    }

    private void initViews() {

        loopIcon = findViewById(R.id.iv_loop);
        loopText = findViewById(R.id.tv_loop);
        playlistLayout = findViewById(R.id.playlist_layout);
        playlistView = findViewById(R.id.rv_playlist);

        findViewById(R.id.blank).setOnClickListener(this);
        findViewById(R.id.iv_playlist_clear).setOnClickListener(this);
        loopIcon.setOnClickListener(this);
        loopText.setOnClickListener(this);

        // A style that was never saved reads as 0.
        int loopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        updateLoopStyle(loopStyle);

        playlistAdapter = new PlaylistAdapter(this);
        // A deleted row triggers onPlaylistChanged so the panel height follows the new count, and
        // tapping a song that is not current triggers onSongSelected.
        playlistAdapter.setListener(new PlaylistAdapter.IOnHandleListener() {
            @Override
            public void onPlaylistChanged() {
                updateLayoutHeight();
            }

            @Override
            public void onSongSelected(Song song) {
                playSong(song);
            }
        });

        playlistView.setAdapter(playlistAdapter);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.setHasFixedSize(true);

        updateLayoutHeight();

        // Passes the manager's live list, not a copy; the cast holds because the manager only ever
        // assigns ArrayList instances to it.
        playlistAdapter.setItems((ArrayList<Song>) PlaylistManager.getInstance().getPlaylist());

        // getCurrentPosition is -1 when there is no current song or it is missing from the list,
        // and the list then stays at the top.
        if (playlistAdapter.getCurrentPosition() >= 0) {
            playlistView.scrollToPosition(playlistAdapter.getCurrentPosition());
        }
    }

    /**
     * The height comes from the song count: 5 or fewer, an empty list included, get 248dp, and 6
     * or 7 wrap their content.
     */
    private void updateLayoutHeight() {
        ArrayList<Song> songs = (ArrayList<Song>) PlaylistManager.getInstance().getPlaylist();
        int height;
        if (songs.size() <= 5) {
            height = DeviceManager.dpToPx(this, 248);
        } else if (songs.size() >= 8) {
            height = DeviceManager.dpToPx(this, 362);
        } else {
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // 8 or more always show 362

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);

        playlistLayout.setLayoutParams(params);
        playlistLayout.requestLayout();
    }

    private void playSong(Song song) {
        // setVideoMode also drops the manager's current video before the new song is set, and the
        // event is published with a null message.
        PlaylistManager.getInstance().setVideoMode();
        PlaylistManager.getInstance().setCurrentSong(song);
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blank:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lollipop and later finish with the exit transition, while older versions
                    // finish directly.
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
            case R.id.iv_playlist_clear:
                // The adapter shares the cleared list, so notifyDataSetChanged alone empties the
                // rows, and the height falls back to 248dp.
                PlaylistManager.getInstance().clearPlaylist();
                playlistAdapter.notifyDataSetChanged();
                updateLayoutHeight();
                break;
            case R.id.tv_loop:
            case R.id.iv_loop:
                toggleLoopStyle();
                break;
        }
    }

    // 0 LOOP_ORDER; 1 LOOP_SHUFFLE; 2 LOOP_REPEAT
    private void toggleLoopStyle() {
        // Cycles 0 to 1 to 2 and back to 0; a stored 2 or any larger value wraps to 0.
        int loopStyle = PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", 0);
        loopStyle = loopStyle + 1;
        if (loopStyle > 2) {
            loopStyle = 0;
        }
        // Saved before the views change, so the next read here or in initViews sees the new style.
        PrefsUtils.putInt(GlobalContext.getInstance().getContext(), "pref_playlist_loop_style", loopStyle);
        updateLoopStyle(loopStyle);
    }

    private void updateLoopStyle(int loopStyle) {

        switch (loopStyle) {
            case 0:
                loopIcon.setImageResource(R.drawable.ic_loop_order_small);
                loopText.setText(getString(R.string.loop_order));
                break;
            case 1:
                loopIcon.setImageResource(R.drawable.ic_loop_shuffle_small);
                loopText.setText(getString(R.string.loop_shuffle));
                break;
            case 2:
                loopIcon.setImageResource(R.drawable.ic_loop_repeat_small);
                loopText.setText(getString(R.string.loop_repeat));
                break;
            // Values outside 0 to 2 leave the icon and text as they were.
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", switchSubscriber);
        super.onDestroy();
    }

    class SwitchCurrentPlaylistPlayingSubscriber implements TopicSubscriber<Song> {

        @Override
        public void onEvent(String topic, Song message) {
            if ("event_switch_current_playing_all".equals(topic)) {
                if (playlistAdapter != null) {
                    // Rebinding every row moves the highlight to the new current song.
                    playlistAdapter.notifyDataSetChanged();

                    if (playlistAdapter.getCurrentPosition() >= 0) {
                        playlistView.scrollToPosition(playlistAdapter.getCurrentPosition());
                    }
                }
            }
        }
    }
}
