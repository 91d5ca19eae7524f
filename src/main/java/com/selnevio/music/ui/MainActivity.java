/*
 * Hosts the app's main screen: a right-hand drawer menu, a fragment container that swaps between
 * home, downloads, search and favourites, and a sliding-up panel holding the music player
 * fragment. Other screens steer it by publishing string messages on the "event_main_layout_switch"
 * topic, which MainSwitchSubscriber maps onto the show methods. Those methods mostly funnel into
 * switchFragment. currentFragment and lastFragment are shared by switchFragment, the panel
 * listener, back handling and state saving, and they decide the drawer lock mode. At start it
 * copies Firebase Remote Config values into SoundCloudConfig, SearchPlatformManager, AdManager and
 * preferences. The download badge follows FileChangeEvent notifications until onDestroy
 * unsubscribes.
 */
package com.selnevio.music.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnevio.music.R;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.platform.SearchPlatformManager;
import com.selnevio.music.platform.soundcloud.SoundCloudConfig;
import com.selnevio.music.ui.play.FavouriteFragment;
import com.selnevio.music.ui.play.MusicPlayerFragment;
import com.selnevio.music.ui.share.ShareAnimationUtils;
import com.selnevio.music.update.UpdateManager;
import com.selnevio.music.util.ActivityStackHelper;
import com.selnevio.music.util.CommonUtils;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.InputMethodUtils;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.util.ShareUtils;
import com.selnevio.music.util.ShortcutUtils;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.widget.slidinguppannel.SlidingUpPanelLayout;
import com.selnevio.music.wink.FileChangeEvent;
import com.selnevio.music.wink.FileDataSource;
import com.selnevio.music.wink.download.DownloadManagerFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;
import com.wcc.framework.notification.TopicSubscriber;
import com.wcc.framework.util.PrefsUtils;

/**
 * Drawer item clicks arrive through the View.OnClickListener it implements. The content fragments
 * below are created lazily by the show methods and, after recreation, looked up again by their
 * class simple-name tags.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * MainActivity和MainFragment之间的通知消息
     */
    public static final String SWITCH_COLLAPSE_PANEL = "switch_collapse_panel";
    /**
     * Message values published on the "event_main_layout_switch" topic and matched in
     * MainSwitchSubscriber; a message that equals none of them is ignored.
     */
    public static final String OPEN_DRAWER_RIGHT = "open_drawer_right_layout";
    public static final String SWITCH_HOME_LAYOUT = "switch_home_layout";
    public static final String SWITCH_MUSIC_SEARCH_LAYOUT = "switch_music_search_layout";
    public static final String SWITCH_DOWNLOAD_MANAGER_LAYOUT = "switch_download_manager_layout";
    public static final String SWITCH_MUSIC_PLAY_LAYOUT = "switch_music_play_layout";
    public static final String SWITCH_LOCAL_MUSIC_LAYOUT = "switch_local_music_layout";
    public static final String SWITCH_LAST_FRAGMENT = "switch_last_fragment";
    /**
     * Bundle keys under which onSaveInstanceState stores the current and last fragment references
     * for onCreate to read back with getFragment.
     */
    public static final String STATE_CURRENT_FRAGMENT = "state_current_fragment";
    public static final String STATE_LAST_FRAGMENT = "state_last_fragment";

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private TextView downloadBadgeView;
    private AlertDialog ratingDialog;
    private ImageView shareIconView;
    private View shareBackgroundView;

    /* Fragments */
    private MusicPlayerFragment musicPlayerFragment;
    private MainFragment mainFragment;
    private DownloadManagerFragment downloadManagerFragment;
    private MusicSearchFragment musicSearchFragment;
    private FavouriteFragment favouriteFragment;
    /**
     * currentFragment is the fragment shown in fragment_container; lastFragment is the one it
     * replaced in the latest committed switch, and only SWITCH_LAST_FRAGMENT consults it.
     */
    private Fragment currentFragment;
    private Fragment lastFragment;

    /**
     * Kept in fields so the same instances passed to subscribe in onCreate can be passed to
     * unsubscribe in onDestroy.
     */
    private MainSwitchSubscriber mainSwitchSubscriber = new MainSwitchSubscriber();
    private Subscriber<FileChangeEvent> fileChangeSubscriber = new Subscriber<FileChangeEvent>() {
        @Override
        public void onEvent(FileChangeEvent data) {
            updateDownloadBadge();
        }
    };

    /**
     * Epoch milliseconds of the latest back press that reached handleExit, and how many presses in
     * a row came within 3000 ms of the one before. Starting at 0, the first press is never treated
     * as pending.
     */
    private long lastBackPressTime;
    private int backPressCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setTranslucent(this);
        initFirebaseConfig();
        // initViews must run before updateDownloadBadge, which writes to downloadBadgeView, and
        // before any switch that sets the drawer lock mode.
        initViews();

        NotificationCenter.getInstance().subscribe("event_main_layout_switch", mainSwitchSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, fileChangeSubscriber);
        updateDownloadBadge();

        // After recreation the fragment manager has already restored the fragments, so they are
        // found by the tags they were added with rather than created again; only a fresh start
        // adds the initial ones.
        if (savedInstanceState != null) {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
            musicPlayerFragment = (MusicPlayerFragment) getSupportFragmentManager().findFragmentByTag(MusicPlayerFragment.class.getSimpleName());
            downloadManagerFragment = (DownloadManagerFragment) getSupportFragmentManager().findFragmentByTag(DownloadManagerFragment.class.getSimpleName());
            musicSearchFragment = (MusicSearchFragment) getSupportFragmentManager().findFragmentByTag(MusicSearchFragment.class.getSimpleName());
            favouriteFragment = (FavouriteFragment) getSupportFragmentManager().findFragmentByTag(FavouriteFragment.class.getSimpleName());
            // getFragment gives null for a key that onSaveInstanceState skipped because the
            // reference was null.
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_CURRENT_FRAGMENT);
            lastFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_LAST_FRAGMENT);
        } else {
            addInitialFragments();
        }

        // Both calls run on every onCreate, including recreation after a configuration change.
        UpdateManager.getInstance().startUpgrade(0);
        ShortcutUtils.addShortcut(this, MainActivity.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each reference is stored only when set, because putFragment needs an actual fragment.
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_CURRENT_FRAGMENT, currentFragment);
        }
        if (lastFragment != null) {
            getSupportFragmentManager().putFragment(outState, STATE_LAST_FRAGMENT, lastFragment);
        }
        super.onSaveInstanceState(outState);
    }

    private void initFirebaseConfig() {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // A fetch within 720 seconds (12 minutes) of the last successful one is served from
            // the cached values instead of the network; the settings are applied asynchronously
            // before the fetch is started.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(720)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // The listener is bound to this activity, so it is removed when the activity stops.
            // Values are applied only when fetchAndActivate succeeds; on failure the code only
            // logs, and earlier values stay in place.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                NLog.d("FirebaseRemoteConfig", "Fetch and activate succeeded");
                                String clientId = remoteConfig.getString("sc_id");
                                NLog.d("FirebaseRemoteConfig", "FIREBASE_SC_ID updated");
                                // Writes into the static SoundCloudConfig.CLIENT_ID field, so any
                                // later read in the process sees the fetched value.
                                SoundCloudConfig.CLIENT_ID = clientId;

                                String platforms = remoteConfig.getString("music_platforms");
                                NLog.d("FirebaseRemoteConfig", "FIREBASE_CONFIG_PLATFORMS = " + platforms);
                                SearchPlatformManager.getInstance().updatePlatforms(platforms, getApplicationContext());

                                String hotWord = remoteConfig.getString("music_hot_word");
                                NLog.d("FirebaseRemoteConfig", "FIREBASE_HOT_WORD = " + hotWord);
                                PrefsUtils.putString(getApplicationContext(), "music_hot_word_local", hotWord);

                                String adConfig = remoteConfig.getString("adconfig");
                                NLog.d("FirebaseRemoteConfig", "FIREBASE_CONFIG_AD = " + adConfig);
                                AdManager.getInstance().updateConfig(getApplicationContext(), adConfig);

                                String update = remoteConfig.getString("music_update");
                                NLog.d("FirebaseRemoteConfig", "FIREBASE_UPDATE = " + update);
                                PrefsUtils.putString(getApplicationContext(), "music_update_local", update);

                                // Published only after every value above has been stored, with a
                                // null payload, so subscribers run after the hot word is already
                                // saved under "music_hot_word_local".
                                NotificationCenter.getInstance().publish("event_hot_words_refresh", null);
                            } else {
                                NLog.d("FirebaseRemoteConfig", "Fetch failed");
                            }
                        }
                    });
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.translucent));
        downloadBadgeView = findViewById(R.id.download_task_left_point);
        shareIconView = findViewById(R.id.iv_share);
        shareBackgroundView = findViewById(R.id.bg_share);
        // All nine drawer items share onClick, which dispatches on the view id.
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.downloads).setOnClickListener(this);
        findViewById(R.id.local_music).setOnClickListener(this);
        findViewById(R.id.favourite).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.sleep).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.contact_twitter).setOnClickListener(this);
        findViewById(R.id.contact_facebook).setOnClickListener(this);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            // Each time the drawer finishes opening, the share icon animation is started again
            // over its background view.
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                ShareAnimationUtils.startShareAnimation(shareIconView, shareBackgroundView);
            }
        });

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (musicPlayerFragment.quickControl != null) {
                    // The quick control shows only while the panel is essentially collapsed. At
                    // slideOffset 0.0005 it is visible with alpha 0.9995; at 0.2 it is gone, so it
                    // is hidden for almost the whole slide.
                    if (slideOffset < 0.001f) {
                        musicPlayerFragment.quickControl.setVisibility(View.VISIBLE);
                        musicPlayerFragment.quickControl.setAlpha(1f - slideOffset);
                    } else {
                        musicPlayerFragment.quickControl.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                if (musicPlayerFragment.quickControl != null) {
                    musicPlayerFragment.quickControl.setVisibility(View.GONE);
                }
                // While the player is expanded, the drawer is locked closed and cannot be swiped
                // open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (musicPlayerFragment.quickControl != null) {
                    musicPlayerFragment.quickControl.setAlpha(1f);
                    musicPlayerFragment.quickControl.setVisibility(View.VISIBLE);
                }
                // On collapse the lock follows the shown fragment by the same rule switchFragment
                // uses: unlocked only on the home fragment.
                if (currentFragment instanceof MainFragment) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);

                Bundle settingBundle = new Bundle();
                settingBundle.putString("event_key", "drawer_setting");
                AnalyticsUtils.logEvent("common_id", settingBundle);
                break;
            case R.id.downloads:
                // Downloads, local music and favourites proceed only when
                // PermissionUtil.checkAndRequest returns true for their request codes. For 1003, a
                // later grant reaches onRequestPermissionsResult, which opens the download manager
                // itself.
                if (PermissionUtil.checkAndRequest(this, 1003)) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    // The switch is posted 250 ms later on the clicked view, after closeDrawers
                    // has begun closing the drawer, rather than run inside this click.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadManager();
                        }
                    }, 250);

                    // Logged only when the permission check passes, unlike settings and sleep,
                    // which log on every click.
                    Bundle downloadBundle = new Bundle();
                    downloadBundle.putString("event_key", "drawer_downloaded");
                    AnalyticsUtils.logEvent("common_id", downloadBundle);
                }

                break;
            case R.id.local_music:
                if (PermissionUtil.checkAndRequest(this, 1002)) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLocalMusic();
                        }
                    }, 250);

                    Bundle localBundle = new Bundle();
                    localBundle.putString("event_key", "drawer_local_music");
                    AnalyticsUtils.logEvent("common_id", localBundle);
                }
                break;
            case R.id.favourite:
                if (PermissionUtil.checkAndRequest(this, 1004)) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFavourite();
                        }
                    }, 250);

                    Bundle favBundle = new Bundle();
                    favBundle.putString("event_key", "drawer_my_favourite");
                    AnalyticsUtils.logEvent("common_id", favBundle);
                }
                break;
            case R.id.sleep:
                Intent sleepTimerIntent = new Intent(this, SleepTimerActivity.class);
                startActivity(sleepTimerIntent);

                Bundle sleepBundle = new Bundle();
                sleepBundle.putString("event_key", "drawer_sleep");
                AnalyticsUtils.logEvent("common_id", sleepBundle);
                break;
            case R.id.share:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                // The clicked view is captured by the runnable and handed to shareApp once the
                // delay ends.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtils.shareApp(MainActivity.this, v);
                    }
                }, 250);

                Bundle shareBundle = new Bundle();
                shareBundle.putString("event_key", "drawer_share");
                AnalyticsUtils.logEvent("common_id", shareBundle);
                break;
            case R.id.rate:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the delayed runnable because the activity may be gone or
                        // finishing by the time 250 ms pass. The dialog is kept in ratingDialog
                        // for onResume and onDestroy.
                        if (!isGoneOrFinishing()) {
                            ratingDialog = DialogUtil.showRatingDialog(MainActivity.this);
                        }
                    }
                }, 250);

                Bundle rateBundle = new Bundle();
                rateBundle.putString("event_key", "drawer_rate");
                AnalyticsUtils.logEvent("common_id", rateBundle);
                break;
            case R.id.contact_twitter:
                CommonUtils.openTwitter(MainActivity.this);
                break;
            case R.id.contact_facebook:
                CommonUtils.openFacebook(MainActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Called only on a fresh start. Each fragment gets its class simple name as tag so onCreate
     * can find it after recreation. The player goes into quick_controls_container, apart from the
     * container switchFragment manages. currentFragment starts as mainFragment so the first switch
     * has something to hide.
     */
    private void addInitialFragments() {
        if (musicPlayerFragment == null) {
            musicPlayerFragment = new MusicPlayerFragment();
        }
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        // Two separate commits, neither executed at once; the fragments attach when the manager
        // runs its pending transactions.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mainFragment, MainFragment.class.getSimpleName())
                .commit();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.quick_controls_container, musicPlayerFragment, MusicPlayerFragment.class.getSimpleName())
                .commit();

        currentFragment = mainFragment;
    }

    /**
     * Adds the target on first use, tagged with its class simple name. If it is already added, or
     * a fragment with that tag exists, it is only shown; currentFragment is hidden in both cases.
     * Example: home shown and downloads new, so home is hidden and downloads added; switching back
     * hides downloads and shows home.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(targetFragment.getClass().getSimpleName()) == null) {
            fragmentTransaction.hide(currentFragment)
                    .add(R.id.fragment_container, targetFragment, targetFragment.getClass().getSimpleName());
        } else {
            fragmentTransaction.hide(currentFragment)
                    .show(targetFragment);
        }
        // When the activity is gone or finishing, the transaction is dropped uncommitted, and
        // currentFragment, lastFragment and the lock mode keep their values.
        if (!isGoneOrFinishing()) {
            fragmentTransaction.commit();
            // Running the transaction at once means the target is attached and shown before
            // currentFragment points at it.
            getSupportFragmentManager().executePendingTransactions();
            // lastFragment records the fragment just hidden. The drawer is unlocked only on the
            // home fragment.
            lastFragment = currentFragment;
            currentFragment = targetFragment;
            if (currentFragment instanceof MainFragment) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    private void showHomeFragment() {
        switchFragment(mainFragment);
    }

    private void showDownloadManager() {
        if (downloadManagerFragment == null) {
            downloadManagerFragment = new DownloadManagerFragment();
        }
        switchFragment(downloadManagerFragment);
    }

    /**
     * Changes only mainFragment's pager tab and does not call switchFragment.
     */
    private void showLocalMusic() {
        if (mainFragment != null) {
            mainFragment.showLocalTab();
        }
    }

    private void expandPanel() {
        if (slidingPanel != null) {
            slidingPanel.expandPanel();
        }
    }

    private void showMusicSearch() {
        if (musicSearchFragment == null) {
            musicSearchFragment = new MusicSearchFragment();
        }
        switchFragment(musicSearchFragment);
    }

    private void showFavourite() {
        if (favouriteFragment == null ) {
            favouriteFragment = new FavouriteFragment();
        }
        switchFragment(favouriteFragment);
    }

    /**
     * Code 1003 opens the download manager only if every permission in the request is now held.
     * Startup code 1001 shows a toast and finishes the activity on the first missing one. Each
     * permission is rechecked with checkSelfPermission rather than read from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1003: // download manager
                for (String grantPermission : permissions) {
                    if (PermissionChecker.checkSelfPermission(this, grantPermission) != PermissionChecker.PERMISSION_GRANTED) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                showDownloadManager();
                break;
            case 1001: // startup
                for (String grantPermission : permissions) {
                    if (PermissionChecker.checkSelfPermission(this, grantPermission) != PermissionChecker.PERMISSION_GRANTED) {
                        Toast.makeText(GlobalContext.getInstance().getContext(), R.string.soc_permission_deny_external_storage, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume repeats the startup check with code 1001; while it returns false, the
        // rating dialog is not considered.
        if (!PermissionUtil.checkAndRequest(this,
                1001)) {
            return;
        }

        if (!isGoneOrFinishing()) {
            DialogUtil.showRatingDialogIfNeeded(this, ratingDialog);
        }
    }

    /**
     * Back is consumed by the first matching step, in this order: open end drawer, expanded player
     * panel, then the shown fragment's own back handling (downloads, local tab of home, search,
     * favourites). Only when none applies does handleExit count the press toward leaving.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else if (slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
        } else if (currentFragment instanceof DownloadManagerFragment && downloadManagerFragment != null) {
            downloadManagerFragment.handleBack();
        } else if (currentFragment instanceof MainFragment && mainFragment != null && mainFragment.isLocalTabSelected()) {
            mainFragment.showHomeTab();
        } else if (currentFragment instanceof MusicSearchFragment && musicSearchFragment != null) {
            musicSearchFragment.returnHome();
        } else if (currentFragment instanceof FavouriteFragment && favouriteFragment != null) {
            favouriteFragment.goBack();
        } else {
            handleExit();
        }
    }

    @Override
    protected void onDestroy() {
        // The rating dialog is dismissed and both subscribers removed before super.onDestroy, so
        // no callback from them reaches the destroyed activity.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }

        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, fileChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe("event_main_layout_switch", mainSwitchSubscriber);
        super.onDestroy();
    }

    /**
     * Shows the count of running downloads from FileDataSource and hides the badge when it is
     * zero; runs at creation and on each FileChangeEvent.
     */
    private void updateDownloadBadge() {
        int downloadingTask = FileDataSource.getInstance().getDownloadingCount();
        downloadBadgeView.setText(String.valueOf(downloadingTask));
        downloadBadgeView.setVisibility(downloadingTask == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Inner class, so it reaches the activity's fields and show methods directly.
     */
    class MainSwitchSubscriber implements TopicSubscriber<String> {

        @Override
        public void onEvent(String topic, String message) {
            // Only this topic with a non-null message is handled; an unknown message falls to
            // default and does nothing.
            if ("event_main_layout_switch".equals(topic) && message != null) {
                switch (message) {
                    case OPEN_DRAWER_RIGHT:
                        if (drawerLayout == null) {
                            return;
                        }
                        // An error from openDrawer is logged instead of thrown, and the soft
                        // keyboard is hidden either way.
                        try {
                            drawerLayout.openDrawer(GravityCompat.END);
                        } catch (Exception e) {
                            NLog.printStackTrace(e);
                        }
                        InputMethodUtils.hideSoftInput(MainActivity.this);
                        break;
                    case SWITCH_HOME_LAYOUT:
                        showHomeFragment();
                        break;
                    case SWITCH_DOWNLOAD_MANAGER_LAYOUT:
                        showDownloadManager();
                        break;
                    case SWITCH_MUSIC_PLAY_LAYOUT:
                        expandPanel();
                        break;
                    case SWITCH_MUSIC_SEARCH_LAYOUT:
                        showMusicSearch();
                        break;
                    case SWITCH_LOCAL_MUSIC_LAYOUT:
                        showLocalMusic();
                        break;
                    case SWITCH_LAST_FRAGMENT:
                        // Returns to search only when search was the fragment shown before the
                        // current one; every other case, including a null lastFragment, goes home.
                        if (lastFragment instanceof MusicSearchFragment) {
                            showMusicSearch();
                        } else {
                            showHomeFragment();
                        }
                        break;
                    case SWITCH_COLLAPSE_PANEL:
                        if (slidingPanel != null && slidingPanel.isPanelExpanded()) {
                            slidingPanel.collapsePanel();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Milliseconds since the latest counted press; while lastBackPressTime is still 0 this is the
     * whole current epoch time, far above 3000.
     */
    private long calculateElapseTime() {
        return System.currentTimeMillis() - lastBackPressTime;
    }

    private boolean isExitPending() {
        return calculateElapseTime() < 3000L;
    }

    /**
     * A press more than 3000 ms after the previous one restarts the count at 1 and shows the
     * press-again toast; a press within 3000 ms raises it to 2 and finishes all activities through
     * ActivityStackHelper. Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 4000 ms
     * show the toast twice.
     */
    private void handleExit() {
        if (!isExitPending()) {
            backPressCount = 1;
        } else {
            backPressCount++;
        }

        // The window is measured from the most recent press, so each press restarts the 3000 ms.
        lastBackPressTime = System.currentTimeMillis();

        if (backPressCount == 1) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        } else {
            ActivityStackHelper.finishAll();
        }
    }
}
