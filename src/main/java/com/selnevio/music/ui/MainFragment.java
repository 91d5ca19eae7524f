/*
 * Builds the home screen: a toolbar with a download badge and two buttons, over a tab strip tied
 * to a two-page pager from MainFragmentAdapter. The selected page's title is copied into the
 * toolbar. It never switches screens itself: both buttons publish on the
 * "event_main_layout_switch" topic for MainActivity, which calls the public tab methods back. The
 * badge tracks FileChangeEvent notifications from onCreateView until onDestroyView unsubscribes.
 */
package com.selnevio.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.wink.FileChangeEvent;
import com.selnevio.music.wink.FileDataSource;
import com.google.android.material.tabs.TabLayout;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView downloadBadgeView;
    private MainFragmentAdapter pagerAdapter;

    private Subscriber<FileChangeEvent> fileChangeSubscriber = new Subscriber<FileChangeEvent>() {
        @Override
        public void onEvent(FileChangeEvent data) {
            updateDownloadBadge();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        StatusBarUtil.fitStatusBar(activity, rootView.findViewById(R.id.custom_toolbar));
        initViews(rootView);
        // initViews must run first so viewPager, tabLayout and titleView are set before the
        // adapter and listener use them.
        setupViewPager();
        // Subscribing here and unsubscribing in onDestroyView pairs one subscription with each
        // created view.
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);
        updateDownloadBadge();
        return rootView;
    }

    private void initViews(View rootView) {
        ImageView menuLeft = rootView.findViewById(R.id.toolbar_left);
        titleView = rootView.findViewById(R.id.toolbar_title);
        downloadBadgeView = rootView.findViewById(R.id.download_task_top_point);
        viewPager = rootView.findViewById(R.id.main_view_pager);
        tabLayout = rootView.findViewById(R.id.main_tabs);
        menuLeft.setOnClickListener(this);
        rootView.findViewById(R.id.toolbar_right).setOnClickListener(this);
    }

    private void setupViewPager() {
        pagerAdapter = new MainFragmentAdapter(getChildFragmentManager());
        // With only two pages, an offscreen limit of 1 keeps both pages alive whichever is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(pagerAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                // The switch is published only when the check with request code 1003 returns true.
                if (PermissionUtil.checkAndRequest(activity, 1003)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "main_downloaded");
                    AnalyticsUtils.logEvent("common_id", bundle);
                    NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_DOWNLOAD_MANAGER_LAYOUT);
                }
                break;
            case R.id.toolbar_right:
                // The drawer itself belongs to MainActivity, which opens it on this message.
                NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.OPEN_DRAWER_RIGHT);
                break;
        }
    }

    /**
     * Index 1 is the local music page in MainFragmentAdapter. Gives false before the view exists.
     */
    public boolean isLocalTabSelected() {
        return viewPager != null && viewPager.getCurrentItem() == 1;
    }

    public void showLocalTab() {
        if (viewPager != null && pagerAdapter != null) {
            // Selects index 1, animated, only when the adapter has more than one page; with no
            // view or adapter yet it does nothing.
            if (pagerAdapter.getCount() > 1) {
                viewPager.setCurrentItem(1, true);
            }
        }
    }

    public void showHomeTab() {
        if (viewPager != null && pagerAdapter != null) {
            if (pagerAdapter.getCount() > 1) {
                viewPager.setCurrentItem(0, true);
            }
        }
    }

    private void updateDownloadBadge() {
        int downloadingTask = FileDataSource.getInstance().getDownloadingCount();
        downloadBadgeView.setText(String.valueOf(downloadingTask));
        downloadBadgeView.setVisibility(downloadingTask == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
        super.onDestroyView();
    }
}
