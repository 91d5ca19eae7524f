/*
 * Lists the songs stored on the device and, when one is tapped, makes the whole list the new
 * playlist with that song current. A LocalMusicTask scans in the background and fills the adapter.
 * A scan starts when the page first becomes visible and the permission check passes, on
 * pull-to-refresh, and one second after a download finishes. The loading flag stops a second scan
 * from starting while one is running. Three NotificationCenter subscribers are added in
 * onCreateView and removed in onDestroyView; they react to switches of the playing song, finished
 * downloads and playback errors.
 */
package com.selnevio.music.ui.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnevio.music.R;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.bean.Song;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.widget.recyclewrapper.RecyclerWrapperView;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends BaseFragment implements LocalMusicAdapter.IOnSongClickedListener {
    private RecyclerWrapperView recyclerView;
    /**
     * Set in loadMusic and cleared only in LocalMusicTask.onSongsLoaded, so every trigger that
     * goes through loadMusic is ignored while a scan is running.
     */
    private boolean loading;
    LocalMusicAdapter adapter;
    private View rootView;
    private View emptyView;

    private SwitchCurrentLocalPlayingSubscriber switchPlayingSubscriber;
    private LocalRefreshSubscriber refreshSubscriber;
    private LocalDeleteSubscriber deleteSubscriber;

    /**
     * Visibility hints are ignored until onCreateView sets viewCreated; visibleToUser keeps the
     * last value that was acted on.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        initViews();
        //订阅
        switchPlayingSubscriber = new SwitchCurrentLocalPlayingSubscriber();
        refreshSubscriber = new LocalRefreshSubscriber();
        deleteSubscriber = new LocalDeleteSubscriber();

        // These are the same subscriber instances that onDestroyView unsubscribes, so each view
        // lifetime registers exactly one of each.
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        NotificationCenter.getInstance().subscribe("event_music_download_complete", refreshSubscriber);
        NotificationCenter.getInstance().subscribe("event_play_error", deleteSubscriber);
        viewCreated = true;
        // A pager may have shown this page before its view existed.
        updateUserVisible(getUserVisibleHint());
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserVisible(isVisibleToUser);
    }

    /**
     * Only a real change after the view exists gets through. For example, hints true, true, false,
     * true produce two loads, on the first true and on the last; a change to false only records
     * the state.
     */
    private void updateUserVisible(boolean visibleToUser) {
        if (!viewCreated || visibleToUser == this.visibleToUser) {
            return;
        }
        this.visibleToUser = visibleToUser;
        loadWhenVisible(this.visibleToUser);
    }


    /**
     * Loads only when becoming visible and PermissionUtil.checkAndRequest returns true. The load
     * is then posted to rootView with a 300 ms delay, so it runs on the main thread.
     */
    private void loadWhenVisible(boolean visibleToUser) {
        if (visibleToUser) {
            if (PermissionUtil.checkAndRequest(context, 1002)) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalMusicFragment.this.loadMusic();
                    }
                }, 300);
            }
        }
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.item_no_content);
        recyclerView = (RecyclerWrapperView) rootView.findViewById(R.id.rv_local_music);

        adapter = new LocalMusicAdapter(context, this);
        recyclerView.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The local list has no paging, so only pull-to-refresh does anything.
        recyclerView.setRefreshCallBack(new RecyclerWrapperView.RefreshCallBack() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                LocalMusicFragment.this.loadMusic();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The spinner is shown and the flag is set before the task starts, so a second call made
     * during the scan returns at once.
     */
    public void loadMusic() {
        if (loading) {
            return;
        }
        recyclerView.setRefreshing(true);
        loading = true;
        new LocalMusicTask(context).execute();
    }

    @Override
    public void onSongClicked(Song song) {
        // A null or empty adapter list ignores the tap, so an empty playlist is never installed.
        if (adapter != null && adapter.getSongs() != null && adapter.getSongs().size() > 0) {
            playSongList(song, adapter.getSongs());
        }
    }

    @Override
    public void onSongDeleted(int position) {
        // The rows after the removed one have moved up, so adapter.getSongCount() - position
        // rebinds from position to the end. For example, count 10 and position 3 rebinds rows 3 to
        // 9.
        recyclerView.notifyItemRemoved(position);
        recyclerView.notifyItemRangeChanged(position, adapter.getSongCount() - position);
    }

    @Override
    public void onSongRenamed(int position) {
        recyclerView.notifyItemChanged(position);
    }

    /**
     * The order matters: the playlist is replaced before the current song is set, and the event is
     * published last so its subscribers read the new playlist.
     */
    public void playSongList(@NonNull Song song, @NonNull List<Song> songs) {
        PlaylistManager.getInstance().setVideoMode();
        PlaylistManager.getInstance().replacePlaylist(songs);
        PlaylistManager.getInstance().setCurrentSong(song);
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_music_download_complete", refreshSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_play_error", deleteSubscriber);
        super.onDestroyView();
    }

    /**
     * The scan runs in doInBackground and the results are applied in onPostExecute on the main
     * thread. The context is held weakly for the scan; the views are reached through the enclosing
     * fragment.
     */
    public class LocalMusicTask extends AsyncTask<Void, Void, List<Song>> {
        private WeakReference<Context> contextRef;

        LocalMusicTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            return loadSongs(params);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            onSongsLoaded(songs);
        }

        protected List<Song> loadSongs(Void... params) {
            return SongProvider.loadLocalSongs(contextRef.get());
        }

        /**
         * A non-empty result shows the list and gives the adapter a copy of it. A null or empty
         * result shows the empty view and leaves the adapter's old songs in place. In both cases
         * the spinner stops and the loading flag is cleared, so the next loadMusic can run.
         */
        protected void onSongsLoaded(List<Song> songs) {
            recyclerView.setRefreshing(false);
            if (songs != null && songs.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setSongs(new ArrayList<>(songs));
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);
            loading = false;
        }
    }


    /**
     * When the playing song switches, the selection is cleared, every row is redrawn, and the list
     * scrolls to the adapter's playing position if it is 0 or more.
     */
    class SwitchCurrentLocalPlayingSubscriber implements TopicSubscriber<Song> {
        @Override
        public void onEvent(String topic, Song arg) {
            if ("event_switch_current_playing_all".equals(topic)) {
                if (adapter != null) {
                    adapter.clearSelection();
                }
                if (recyclerView != null) {
                    recyclerView.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);
                }
                if (adapter != null && adapter.getCurrentPlayingPosition() >= 0) {
                    recyclerView.scrollToPosition(adapter.getCurrentPlayingPosition());
                }
            }
        }
    }

    class LocalRefreshSubscriber implements TopicSubscriber<Object> {
        @Override
        public void onEvent(String topic, Object arg) {
            if ("event_music_download_complete".equals(topic)) {
                // Only acts when permission is already held. After a one-second delay it checks
                // isGoneOrFinishing, because the fragment may have left the screen while it
                // waited.
                if (PermissionUtil.hasPermission(context)) {
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (LocalMusicFragment.this.isGoneOrFinishing()) {
                                return;
                            }
                            LocalMusicFragment.this.loadMusic();
                        }
                    }, 1000);
                }
            }
        }
    }


    class LocalDeleteSubscriber implements TopicSubscriber<Song> {
        @Override
        public void onEvent(String topic, Song data) {
            if ("event_play_error".equals(topic) && data != null) {
                // The failed song's id goes into a one-element array for SongProvider.deleteSongs.
                // The row is removed only if that returns true and the adapter found the song
                // (position 0 or more).
                long[] ids = new long[]{Long.valueOf(data.id)};
                if (SongProvider.deleteSongs(context, ids)) {
                    int position = adapter.removeSong(data);
                    if (position >= 0) {
                        recyclerView.notifyItemRemoved(position);
                        recyclerView.notifyItemRangeChanged(position, adapter.getSongCount() - position);
                    }
                }
            }
        }
    }
}
