/*
 * Runs a search screen made of a text box, a guide area holding saved-keyword tags and a banner ad
 * slot, and a tabbed pager of per-platform result pages. performSearch checks the trimmed keyword
 * and the network, swaps the guide for the pager, and then dispatchSearch publishes the keyword on
 * "event_search_now" for the result pages and records it in history. Other code can queue a
 * keyword with the static setPendingKeyword. The queued keyword is searched when the views are
 * built or when the fragment is next shown, and is cleared only once a search is actually sent. A
 * file-change subscription, active from onCreateView to onDestroyView, keeps a download-count
 * badge current.
 */
package com.selnevio.music.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.ad.ADStat;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.InputMethodUtils;
import com.selnevio.music.util.SearchHistoryManager;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.widget.flowlayout.FlowLayout;
import com.selnevio.music.widget.flowlayout.TagAdapter;
import com.selnevio.music.widget.flowlayout.TagFlowLayout;
import com.selnevio.music.widget.magicindicator.MagicIndicator;
import com.selnevio.music.widget.magicindicator.ScaleTransitionPagerTitleView;
import com.selnevio.music.widget.magicindicator.ViewPagerHelper;
import com.selnevio.music.widget.magicindicator.buildins.UIUtil;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.selnevio.music.wink.FileChangeEvent;
import com.selnevio.music.wink.FileDataSource;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wcc.framework.network.NetworkHelper;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;

public class MusicSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds one tag per saved keyword; refreshSearchHistory gives it a new adapter on each call.
     */
    private TagFlowLayout                     searchHistoryList;

    private View rootView;
    private EditText searchInput;
    private TextView downloadTaskBadge;
    private View searchGuideLayout;
    private TextView historyTitle;
    private TextView clearHistoryButton;

    private MagicIndicator platformIndicator;
    private ViewPager platformViewPager;

    // Keyword to search for as soon as the page is shown, cleared once the search is sent
    private static String pendingKeyword;

    private FrameLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music_search, container, false);
        bindViews(rootView);
        StatusBarUtil.fitStatusBar(activity, rootView.findViewById(R.id.search_layout));

        // Pairs with the unsubscribe in onDestroyView, and the same subscriber object is passed to
        // both calls.
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);
        // Sets the badge now, because the subscriber only reacts to file changes that happen
        // later.
        updateDownloadBadge();

        // Starts in guide mode, which also loads history, so bindViews must already have found the
        // history views and adLayout.
        showSearchGuide();

        loadAd();

        return rootView;
    }

    private void bindViews(View rootView) {
        searchInput = rootView.findViewById(R.id.et_search);
        downloadTaskBadge = rootView.findViewById(R.id.download_task_top_point);
        // Kept as a final local because the TextWatcher below captures it to toggle its
        // visibility.
        final ImageView clearButton = rootView.findViewById(R.id.btn_clear);
        searchGuideLayout = rootView.findViewById(R.id.search_guide_layout);
        platformIndicator = (MagicIndicator) rootView.findViewById(R.id.platform_indicator);
        platformViewPager = (ViewPager) rootView.findViewById(R.id.platform_view_pager);
        historyTitle = rootView.findViewById(R.id.txt_search_history);
        searchHistoryList = rootView.findViewById(R.id.search_history_list);
        clearHistoryButton = rootView.findViewById(R.id.btn_clear_history);
        adLayout = rootView.findViewById(R.id.ad_layout);

        clearButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        rootView.findViewById(R.id.search_layout).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_download_manager).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; any other action returns
                // false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. Emptying the box by any means
                // returns to guide mode, but typing never switches to results; only performSearch
                // does that.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (TextUtils.isEmpty(s)) {
                    showSearchGuide();
                }
            }
        });

        SearchResultFragmentAdapter adapter =
            new SearchResultFragmentAdapter(getChildFragmentManager());
        // A limit of count - 1 keeps every platform page alive, for example 2 for 3 pages. Each
        // result page subscribes to "event_search_now" only while its view exists, so a destroyed
        // page would miss the keyword. With one page the 0 is raised to ViewPager's minimum of 1.
        platformViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        platformViewPager.setAdapter(adapter);

        setupPlatformTabs();

        // A queued keyword is put in the box and searched 500 ms later, after this setup finishes;
        // without one, the box takes focus and the keyboard opens.
        if (!TextUtils.isEmpty(pendingKeyword)) {
            searchInput.setText(pendingKeyword);
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performSearch();
                }
            }, 500);
        } else {
            searchInput.requestFocus();
            InputMethodUtils.showSoftInput(activity);
        }
        // Puts the cursor after any prefilled keyword.
        searchInput.setSelection(searchInput.getText().length());
    }

    private void setupPlatformTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(activity);

        // Sets the horizontal point the tab strip scrolls the selected title toward, as a fraction
        // of the width.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from SearchPlatformManager, while the page count comes from
                // SearchResultFragmentAdapter; a tab click selects the page at the same index.
                return SearchPlatformManager.getInstance().getPlatformCount();
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // Titles are numbered from 1: index 0 formats 1 into R.string.server, index 1
                // formats 2, and so on.
                simplePagerTitleView.setText(String.format(context.getString(R.string.server), index + 1));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(activity.getResources().getColor(R.color.white_de));
                simplePagerTitleView.setSelectedColor(activity.getResources().getColor(R.color.text_yellow));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        platformViewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_MATCH_EDGE makes the line span the title's edges, and the 25 dp x offset
                // then insets it on each side.
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setXOffset(UIUtil.dip2px(context, 25));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(activity.getResources().getColor(R.color.cursor_yellow));
                return indicator;
            }
        });
        platformIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that swipes move the line and the selected title.
        ViewPagerHelper.bind(platformIndicator, platformViewPager);
    }

    private void refreshSearchHistory() {
        // Reads the stored history on every call, so the tags always reflect the latest additions
        // and clears.
        final String[] histories =
            SearchHistoryManager.getHistory(GlobalContext.getInstance().getContext());
        // History shows only when there is at least one entry and isGoneOrFinishing() is false. Otherwise
        // the history views are hidden and the ad container is removed.
        if (histories != null && histories.length > 0 && !isGoneOrFinishing()) {
            historyTitle.setVisibility(View.VISIBLE);
            searchHistoryList.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);

            // The ad slot is shown and hidden together with the history, so the ad appears only
            // when there is at least one saved keyword.
            adLayout.setVisibility(View.VISIBLE);

            searchHistoryList.setAdapter(new TagAdapter<String>(histories) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv =
                        (TextView) LayoutInflater.from(activity)
                            .inflate(R.layout.item_search_history_layout, searchHistoryList, false);
                    tv.setText(s);
                    return tv;
                }
            });
            searchHistoryList.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The listener indexes the array captured at this refresh, so the bounds check
                    // guards positions beyond that snapshot.
                    if (histories.length > position) {
                        String keyword = histories[position];
                        searchInput.setText(keyword);
                        // performSearch goes through dispatchSearch, which adds this keyword to
                        // history again.
                        performSearch();

                        Bundle bundle = new Bundle();
                        bundle.putString("event_key", "search_history");
                        AnalyticsUtils.logEvent("common_id", bundle);
                    }
                    return true;
                }
            });
        } else {
            // INVISIBLE keeps the history views' space in the layout, while GONE collapses the ad
            // slot entirely.
            historyTitle.setVisibility(View.INVISIBLE);
            searchHistoryList.setVisibility(View.INVISIBLE);
            clearHistoryButton.setVisibility(View.INVISIBLE);

            adLayout.setVisibility(View.GONE);
        }
    }

    private void loadAd() {
        // Returns early when AdManager reports ads off for the id passed, or when there is no
        // activity to build the AdView with.
        if (!AdManager.getInstance().isAdEnabled(2) || activity == null) {
            return;
        }

        // Each call builds a new SMART_BANNER view. The view is placed in adLayout only from
        // onAdLoaded.
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        ADStat.logAdStat("search", "request");

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // On load, any previous content of adLayout is replaced by this view and the slot
                // is made visible. This happens even if refreshSearchHistory had set it to GONE.
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    adLayout.setVisibility(View.VISIBLE);

                        ADStat.logAdStat("search", "show");

                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                    // The remaining callbacks only log a stat under the "search" placement with
                    // their own label.
                    ADStat.logAdStat("search", "fail");

            }

            @Override
            public void onAdOpened() {

                    ADStat.logAdStat("search", "open");

            }

            @Override
            public void onAdClicked() {

                    ADStat.logAdStat("search", "click");

            }

            @Override
            public void onAdLeftApplication() {

                    ADStat.logAdStat("search", "left");

            }

            @Override
            public void onAdClosed() {

                    ADStat.logAdStat("search", "closed");

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id for every listener registered with this in bindViews.
        switch (view.getId()) {
            case R.id.btn_clear:
                clearSearchText();
                break;
            case R.id.search_layout:
                // Tapping anywhere on the search bar opens the keyboard on the input, not only
                // tapping the box itself.
                InputMethodUtils.showSoftInputForView(activity, searchInput);
                break;
            case R.id.iv_back:
                // Hides the keyboard before the layout switch so it does not stay open over the
                // home layout.
                InputMethodUtils.hideSoftInputFromView(activity, searchInput);
                returnHome();
                break;
            case R.id.iv_download_manager:
                // Asks the host, through the notification topic, to show the download manager
                // layout, and logs the click.
                NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_DOWNLOAD_MANAGER_LAYOUT);
                Bundle bundle = new Bundle();
                bundle.putString("event_key", "search_download_manager");
                AnalyticsUtils.logEvent("common_id", bundle);
                break;
            case R.id.btn_clear_history:
                // Clears the store only after the user confirms. Only the three history views are
                // hidden; adLayout keeps its state until the next refreshSearchHistory.
                DialogUtil.showDeleteDialog(activity, new DialogUtil.IOnDeleteConfirmListener() {
                    @Override
                    public void onDeleteConfirmed() {
                        SearchHistoryManager.clearHistory(activity);
                        historyTitle.setVisibility(View.INVISIBLE);
                        searchHistoryList.setVisibility(View.INVISIBLE);
                        clearHistoryButton.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void clearSearchText() {
        // Setting "" also fires afterTextChanged, which calls showSearchGuide, so the guide is
        // shown and history is read twice.
        searchInput.setText("");
        showSearchGuide();
    }

    private void performSearch() {
        // The keyboard is hidden even when the search is then rejected.
        InputMethodUtils.hideSoftInput(activity);

        String keyword = searchInput.getText().toString().trim();
        // Trimming means a box holding only spaces, such as "   ", becomes empty and nothing is
        // searched.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // When offline, only a toast is shown. The view stays as it is and any pending keyword
        // stays queued.
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error,
                Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The pager is made visible before the keyword is published, so the pages are on screen
        // when they start their searches.
        showSearchResults();
        dispatchSearch(keyword);
    }

    private void dispatchSearch(String keyword) {
        NotificationCenter.getInstance().publish("event_search_now", keyword);
        SearchHistoryManager.addHistory(GlobalContext.getInstance().getContext(), keyword);
        // Clearing the keyword here, and not at the start of performSearch, means an empty or
        // offline attempt leaves the queued keyword for the next time the fragment is shown.
        pendingKeyword = null;
    }

    /**
     * Can be called before any instance exists; the value is used by bindViews or by
     * onHiddenChanged(false).
     */
    public static void setPendingKeyword(String keyword) {
        MusicSearchFragment.pendingKeyword = keyword;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Finds the input again from rootView when it has not been bound yet.
            if (searchInput == null) {
                searchInput = (EditText) rootView.findViewById(R.id.et_search);
            }
            if (!TextUtils.isEmpty(pendingKeyword)) {
                searchInput.setText(pendingKeyword);
                // Unlike bindViews, a queued keyword is searched here at once, with no delay.
                performSearch();
            } else {
                searchInput.requestFocus();
                searchInput.setSelection(searchInput.getText().length());
                InputMethodUtils.showSoftInput(activity);
            }
            // History is refreshed on every show, whether or not a search was just started.
            refreshSearchHistory();
        } else {
            // Hiding the keyboard waits 300 ms after the fragment is hidden.
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.hideSoftInputFromView(activity, searchInput);
                }
            }, 300);
        }
    }

    private void showSearchGuide() {
        // Guide and results are toggled with INVISIBLE, so both areas keep their measured size.
        searchGuideLayout.setVisibility(View.VISIBLE);

        platformIndicator.setVisibility(View.INVISIBLE);
        platformViewPager.setVisibility(View.INVISIBLE);
        refreshSearchHistory();
    }

    private void showSearchResults() {
        searchGuideLayout.setVisibility(View.INVISIBLE);

        platformIndicator.setVisibility(View.VISIBLE);
        platformViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the result pages, for example after the set of platforms changes, and re-runs the
     * current text after 500 ms if the box is not empty.
     */
    public void refreshPlatformPages() {
        if (platformViewPager != null && platformViewPager.getAdapter() != null) {
            platformViewPager.getAdapter().notifyDataSetChanged();
        }

        if (platformViewPager != null) {
            // This adapter is used only to compute the offscreen limit, with the same count - 1
            // rule as bindViews; a new one is then set on the pager.
            SearchResultFragmentAdapter adapter =
                new SearchResultFragmentAdapter(getChildFragmentManager());
            platformViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
            platformViewPager.setAdapter(new SearchResultFragmentAdapter(getChildFragmentManager()));
        }

        if (platformIndicator != null && platformIndicator.getNavigator() != null) {
            // Tells the tab strip to recount its titles from SearchPlatformManager so the tabs
            // match the new pages.
            platformIndicator.getNavigator().notifyDataSetChanged();
        }

        if (searchInput != null && !TextUtils.isEmpty(searchInput.getText())) {
            platformViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performSearch();
                }
            }, 500);
        }
    }

    public void returnHome() {
        switchToHomeLayout();
    }

    private void switchToHomeLayout() {
        // Switches layouts only by publishing on the topic; the host that handles
        // "event_main_layout_switch" does the actual switch.
        NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_HOME_LAYOUT);
    }

    /**
     * Created once per instance, so subscribe and unsubscribe receive the same object.
     */
    private Subscriber<FileChangeEvent> fileChangeSubscriber =
        new Subscriber<FileChangeEvent>() {
            @Override
            public void onEvent(FileChangeEvent fileChangeEvent) {
                updateDownloadBadge();
            }
        };

    private void updateDownloadBadge() {
        // For example, 0 tasks hides the badge, and 3 tasks shows "3".
        int size = FileDataSource.getInstance().getTaskCount();
        downloadTaskBadge.setText(String.valueOf(size));
        downloadTaskBadge.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops badge updates after the badge view is gone.
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
    }
}
