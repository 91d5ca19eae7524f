/*
 * Builds one page of the search pager, tied to the platform index passed in its arguments. Each
 * keyword received on "event_search_now" is searched on that page's platform through a single
 * BothSearch, created lazily and then reused. The page then shows either the returned tracks or an
 * empty hint. Tapping a track opens the player in playlist mode, and the download button opens a
 * download screen after a permission check. A second subscription keeps row selection in step with
 * playback; both subscriptions run from onCreateView to onDestroyView.
 */
package com.selnevio.music.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.bean.Song;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.platform.BothSearch;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.ui.play.PlaylistManager;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.widget.recyclewrapper.RecyclerWrapperView;
import com.wcc.framework.log.NLog;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.TopicSubscriber;

import java.util.List;

public class SearchResultFragment extends BaseFragment {

    public static final String EXTRA_DATA = "extra_data";
    /**
     * Stays -1 unless arguments supply an index; it picks the platform in search.
     */
    private int position = -1;
    /**
     * Holds the last keyword received, so pull-to-refresh can repeat it.
     */
    private String keyword;
    /**
     * True from the start of a search until a result callback that runs while the page is still
     * active resets it.
     */
    private boolean searching;

    private BothSearch bothSearch;

    private TextView emptyHintView;

    private RecyclerWrapperView resultList;
    private SearchResultListAdapter resultAdapter;

    /**
     * Set by the download click before openDownloadPage runs, which uses it as the shared element
     * of the transition.
     */
    private View clickedItemView;

    private SwitchCurrentOnlinePlayingSubscriber switchPlayingSubscriber =
        new SwitchCurrentOnlinePlayingSubscriber();
    private SearchSubscriber                     searchSubscriber = new SearchSubscriber();

    public static SearchResultFragment newInstance(int position) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DATA, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(EXTRA_DATA);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        bindViews(rootView);
        // Pages subscribe only while their view exists, so the pager must keep them alive to
        // receive keywords.
        NotificationCenter.getInstance().subscribe("event_search_now", searchSubscriber);
        NotificationCenter.getInstance().subscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        return rootView;
    }

    private void bindViews(View rootView) {
        emptyHintView = rootView.findViewById(R.id.tv_error);
        resultList = (RecyclerWrapperView) rootView.findViewById(R.id.search_result_list);
        resultList.initView();
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.setRefreshCallBack(new RecyclerWrapperView.RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the last keyword, unless a search is already in flight.
                if (!searching) {
                    search(keyword);
                }
            }

            @Override
            public void onLoadMore() {
            }

        });
        resultAdapter = new SearchResultListAdapter(activity);
        resultAdapter.setOnItemClickListener(new SearchResultListAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(TrackBean track) {
                // The network check runs before the null check, so offline taps always show the
                // toast.
                if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                    Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error,
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                if (null == track) {
                    return;
                }

                // The player is put into playlist mode with an empty playlist before its layout is
                // shown.
                PlaylistManager.getInstance().setPlaylistMode();
                PlaylistManager.getInstance().clearPlaylist();
                NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_MUSIC_PLAY_LAYOUT);

                Bundle bundle = new Bundle();
                bundle.putString("p", SearchPlatformManager.getPlatformName(track.getPlatform()));
                AnalyticsUtils.logEvent("search_item_click", bundle);
                
                // The -1 and "" values fill fields the track does not supply. The Song is used
                // only to test whether this track is already playing, so tapping the current track
                // just shows the player.
                Song song = new Song(track.getId(), track.getTitle(), -1, -1, track.getDuration(),
                    track.getFinalUrl(), -1, "", -1, track.getAuthor());
                if (!PlaylistManager.getInstance().isCurrentSong(song)) {
                    NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", track);
                }
            }

            @Override
            public void onDownloadClick(View view, TrackBean track) {
                clickedItemView = view;

                // Uses request code 1001. When checkAndRequest returns false, this listener does
                // nothing more.
                if (PermissionUtil.checkAndRequest(activity, 1001)) {
                    openDownloadPage(track);

                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "main_item_download");
                    AnalyticsUtils.logEvent("common_id", bundle);
                }
            }
        });
        resultList.setAdapter(resultAdapter);
    }

    private void openDownloadPage(TrackBean track) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra(DownloadActivity.EXTRA_DATA_TRACK, track);

        // On API 21 and above, the clicked row animates into the download screen through the
        // shared transition name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(activity, clickedItemView,
                    getString(R.string.transition_name_download));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void search(final String keyword) {
        showResultList();
        resultList.setRefreshing(true);

        Bundle bundle = new Bundle();
        bundle.putString("search_content", keyword);
        AnalyticsUtils.logEvent("search_click", bundle);

        searching = true;

        // The callback is attached only once, and every later search reuses this object.
        if (bothSearch == null) {
            bothSearch = new BothSearch();
            bothSearch.setCallback(new BothSearch.IOnBothSearchCallback() {
                @Override
                public void onSuccess(List<TrackBean> trackBeans) {
                    // Results that arrive once isGoneOrFinishing() is true are dropped without touching
                    // views or the searching flag.
                    if (isGoneOrFinishing()) {
                        return;
                    }

                    resultList.setRefreshing(false);

                    // A null or empty list clears the old rows and shows the no-result hint.
                    if (trackBeans != null && trackBeans.size() > 0) {
                        resultAdapter.setTracks(trackBeans);
                    } else {
                        resultAdapter.clearTracks();
                        showEmptyHint();
                    }
                    
                    resultList.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);
                    searching = false;
                }

                @Override
                public void onFailed() {
                    if (isGoneOrFinishing()) {
                        return;
                    }

                    resultList.setRefreshing(false);
                    searching = false;
                    resultAdapter.clearTracks();
                    resultList.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);
                    showEmptyHint();
                }
            });
        }
        NLog.d("SearchResultFragment", "position = " + position + " ; platform = " + SearchPlatformManager.getInstance().getPlatform(position, GlobalContext.getInstance().getContext()));
        // The platform is looked up from this page's index on every search, so a change in
        // SearchPlatformManager takes effect on the next query.
        bothSearch.search(keyword, SearchPlatformManager.getInstance().getPlatform(position, GlobalContext.getInstance().getContext()));
    }

    private void showEmptyHint() {
        // Empty hint and list are mutually exclusive; showResultList reverses this at the start of
        // each search.
        resultList.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.VISIBLE);
        emptyHintView.setText(GlobalContext.getInstance().getContext().getResources().getString(R.string.hint_no_result));
    }

    private void showResultList() {
        resultList.setVisibility(View.VISIBLE);
        emptyHintView.setVisibility(View.GONE);
    }

    class SearchSubscriber implements TopicSubscriber<String> {
        @Override
        public void onEvent(String topic, String s) {
            if ("event_search_now".equals(topic)) {
                // Stores the keyword before searching so a later refresh reuses it.
                keyword = s;
                search(s);
            }
        }
    }

    class SwitchCurrentOnlinePlayingSubscriber implements TopicSubscriber<Song> {
        @Override
        public void onEvent(String topic, Song song) {
            if ("event_switch_current_playing_all".equals(topic)) {
                // In playlist mode the selection is cleared and the whole list is redrawn.
                // Otherwise only the selected row is updated and redrawn.
                if (PlaylistManager.getInstance().isPlaylistMode()) {
                    if (null != resultAdapter) {
                        resultAdapter.resetSelection();
                    }
                    
                    if (null != resultList) {
                        resultList.notifyDataChanged(RecyclerWrapperView.LOAD_STATE_COMPLETE);
                    }
                } else {
                    if (null != resultAdapter) {
                        resultAdapter.updateSelection(resultAdapter.getSelectedPosition());
                    }
                    
                    if (null != resultList && null != resultAdapter) {
                        resultList.notifyItemChanged(resultAdapter.getSelectedPosition());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before super.onDestroyView, so no search or selection event reaches views
        // that are being torn down.
        NotificationCenter.getInstance().unsubscribe("event_search_now", searchSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_switch_current_playing_all", switchPlayingSubscriber);
        super.onDestroyView();
    }
}
