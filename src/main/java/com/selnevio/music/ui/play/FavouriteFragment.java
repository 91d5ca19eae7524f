/*
 * Shows the cached favourites, keeps a parallel list of their Song objects for playback, and
 * reacts to app-wide NotificationCenter events. Loading copies FavouriteCache into the adapter and
 * rebuilds playlistSongs in the same order, so a row index is also an index into playlistSongs.
 * Both removal paths drop the same index from both lists. Tapping a row replaces PlaylistManager's
 * playlist with those songs. Three subscriptions, added in onCreateView and removed in
 * onDestroyView, reload on newly added favourites, refresh the playing marker on song switches,
 * and drop a favourite that failed to play.
 */
package com.selnevio.music.ui.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.ui.MainActivity;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.widget.recyclewrapper.RecyclerWrapperView;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;
import com.wcc.framework.notification.TopicSubscriber;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends BaseFragment implements FavouriteAdapter.IOnSongClickedListener, Subscriber<FavouriteChangeEvent> {
    private RecyclerWrapperView recyclerView;
    FavouriteAdapter adapter;
    private View rootView;
    /**
     * Songs handed to PlaylistManager on a tap, kept in step index by index with the adapter's
     * rows; created on the first non-empty load.
     */
    private volatile List<Song> playlistSongs;
    /**
     * Stops loadFavourites from being re-entered while a load is in progress, including from the
     * event handler.
     */
    private boolean loading;
    private View emptyView;

    /**
     * Held in fields so the same instances can be unsubscribed in onDestroyView.
     */
    private SwitchCurrentLocalPlayingSubscriber switchPlayingSubscriber;
    private FavouriteDeleteSubscriber deleteSubscriber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        StatusBarUtil.fitStatusBar(activity, rootView.findViewById(R.id.custom_toolbar));

        initViews();

        switchPlayingSubscriber = new SwitchCurrentLocalPlayingSubscriber();
        deleteSubscriber = new FavouriteDeleteSubscriber();

        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        NotificationCenter.getInstance().subscribe(FavouriteChangeEvent.class, this);
        NotificationCenter.getInstance().subscribe("event_play_error", deleteSubscriber);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from FavouriteCache each time the fragment resumes, not only when it
        // is created.
        loadFavourites();
    }

    private void initViews() {
        TextView title = rootView.findViewById(R.id.toolbar_title);
        ImageView backView = rootView.findViewById(R.id.toolbar_left);
        View rightView = rootView.findViewById(R.id.toolbar_right);
        rightView.setVisibility(View.GONE);
        backView.setImageResource(R.drawable.ic_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHome();
            }
        });
        title.setText(getString(R.string.favourite));

        emptyView = rootView.findViewById(R.id.item_no_content);
        recyclerView = rootView.findViewById(R.id.rv_favourite);

        adapter = new FavouriteAdapter(activity, this);
        recyclerView.initView();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-refresh reloads from the cache; load-more does nothing because loadFavourites
        // always loads the whole list at once.
        recyclerView.setRefreshCallBack(new RecyclerWrapperView.RefreshCallBack() {
            @Override
            public void onRefresh() {
                loadFavourites();
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void loadFavourites() {
        if (loading)
            return;
        recyclerView.setRefreshing(true);
        loading = true;

        // The adapter receives a copy of the cached list, so removals in the adapter leave the
        // cache's list untouched.
        ArrayList<FavouriteSong> favouriteSongs = FavouriteCache.getInstance().getFavourites();
        if (favouriteSongs != null && favouriteSongs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setSongs(new ArrayList<>(favouriteSongs));

            if (null == playlistSongs) {
                playlistSongs = new ArrayList<>();
            }
            // Rebuilt in the cache's order, which matches the adapter's copy, so row i plays entry
            // i of playlistSongs.
            playlistSongs.clear();
            for (FavouriteSong f : favouriteSongs) {
                playlistSongs.add(f.getSong());
            }
        } else {
            // When the cache is empty, only visibility changes; the adapter and playlistSongs keep
            // what they last held.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Refreshing is switched off and the load state is set to complete on both branches.
        recyclerView.setRefreshing(false);
        recyclerView.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);

        loading = false;
    }

    @Override
    public void onSongClicked(FavouriteSong song) {
        playSong(song);
    }

    @Override
    public void onSongDeleted(int index) {
        // The adapter has already dropped this index from its own list, so only playlistSongs and
        // the view are updated here; the range change rebinds the rows after it so the positions
        // their click handlers captured stay current.
        playlistSongs.remove(index);
        recyclerView.notifyItemRemoved(index);
        recyclerView.notifyItemRangeChanged(index, adapter.getItemCount() - index);
    }

    public void playSong(FavouriteSong song) {
        // Switches to video mode and replaces the whole playlist with the favourites in display
        // order before selecting the tapped song, then announces the switch on the by_hand topic.
        PlaylistManager.getInstance().setVideoMode();
        PlaylistManager.getInstance().clearPlaylist();
        PlaylistManager.getInstance().addSongs(playlistSongs);
        PlaylistManager.getInstance().setCurrentSong(song);
        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    public void goBack() {
        navigateHome();
    }

    private void navigateHome() {
        NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_HOME_LAYOUT);
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        NotificationCenter.getInstance().unsubscribe(FavouriteChangeEvent.class, this);
        NotificationCenter.getInstance().unsubscribe("event_play_error", deleteSubscriber);
        super.onDestroyView();
    }

    @Override
    public void onEvent(FavouriteChangeEvent event) {
        // Only ADDED events trigger a reload, and only when PermissionUtil reports the permission;
        // the REMOVED events the adapter posts need no reload because the adapter has already
        // shortened its list.
        if (FavouriteChangeEvent.ADDED == event.type && PermissionUtil.hasPermission(activity)) {
            if (!isGoneOrFinishing() && !loading) {
                loadFavourites();
            }
        }
    }

    /**
     * When a favourite fails to play, it is deleted from the favourites store. Only if rows were
     * deleted is it also removed from the list and from the songs a tap plays. Other songs leave
     * the favourites alone.
     */
    class FavouriteDeleteSubscriber implements TopicSubscriber<Song> {

        @Override
        public void onEvent(String topic, Song song) {
            if ("event_play_error".equals(topic) && song != null && adapter != null) {
                final FavouriteSong favourite = adapter.findFavourite(song);
                if (favourite == null) {
                    return;
                }
                // Taken before the delete call; the callback uses it to drop the matching entry
                // from playlistSongs and to notify the view.
                final int position = adapter.indexOfSong(favourite);
                FavouriteUtils.removeFavourite(activity.getContentResolver(), favourite, new FavouriteUtils.OnDeleteFavouriteCallback() {
                    @Override
                    public void onDeleted(int deleteRows) {
                        if (deleteRows > 0) {
                            // removeSong returns false when the song is no longer in the adapter's
                            // list, and then neither playlistSongs nor the view is touched.
                            if (adapter.removeSong(favourite)) {
                                playlistSongs.remove(position);
                                recyclerView.notifyItemRemoved(position);
                                recyclerView.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                            }
                        }
                        else {
                            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.delete_failed_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    class SwitchCurrentLocalPlayingSubscriber implements TopicSubscriber<Song> {
        @Override
        public void onEvent(String topic, Song song) {
            if ("event_switch_current_playing_all".equals(topic)) {
                // Rebinding every row moves the playing icon to the new current song.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (recyclerView != null)
                    recyclerView.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);

                if (adapter != null) {
                    // Scrolls only when the current song is in this list;
                    // getCurrentPlayingPosition returns -1 otherwise.
                    int pos = adapter.getCurrentPlayingPosition();
                    if (pos >= 0) {
                        recyclerView.scrollToPosition(adapter.getCurrentPlayingPosition());
                    }
                }
            }
        }
    }
}
