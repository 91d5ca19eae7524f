/*
 * Singleton that decides whether a newer app version is available by reading version info cached
 * as JSON in preferences. startUpgrade filters out some calls: automatic checks are throttled to
 * once a day, overlapping calls are rejected or raised in priority, and calls are refused when
 * there is no network. It then runs checkCachedVersion synchronously, which compares the cached
 * version code with the installed one and hands a newer version to the confirmer. The check ends
 * by stamping the check time and clearing the updating flag, and for manual actions only it posts
 * an update event with the result code.
 */
package com.selnevio.music.update;

import android.content.Context;

import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.util.ConstantUtils;
import com.selnevio.music.util.ContextUtils;
import com.google.gson.Gson;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.util.PrefsUtils;
import com.wcc.framework.network.NetworkHelper;

/**
 * upgrade manager
 */

public class UpdateManager {

    /**
     * Manual outranks automatic by numeric order, which startUpgrade compares when a check is
     * already marked running.
     */
    public static final int ACTION_AUTO = 0; // 自动升级
    public static final int ACTION_MANUAL = 1; // 手动升级、点击升级

    private static final String TAG = "UpdateManager";

    private static final int STATUS_IDLE = 0;

    private static class SingleHolder {
        private static final UpdateManager instance = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return SingleHolder.instance;
    }


    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_SAME_VERSION = 2;
    private static final int STATUS_HAS_UPDATE = 3;

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long CHECK_INTERVAL_MS = 24 * 3600 * 1000L;//最少间隔1天检查下升级

    private UpdateConfirmer confirmer;

    public void setConfirmer(UpdateConfirmer confirmer) {
        this.confirmer = confirmer;
    }

    private int status = STATUS_IDLE;
    /**
     * Read by postUpdateEvent to decide whether the result is reported; a higher-priority call
     * arriving during a run overwrites it.
     */
    private volatile int action;
    private boolean updating;

    /**
     * Zero means no check has run yet, so the first automatic check always passes the interval
     * test.
     */
    private long lastCheckTime = 0L;


    private boolean isCheckIntervalElapsed() {
        // The comparison is strictly greater, so an automatic check exactly 24 hours after the
        // last one is still refused.
        return System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL_MS;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * Automatic checks run at most once per check interval
     */
    public int startUpgrade(final int action) {
        NLog.d(TAG, "startUpgrade action = %d", action);
        if (action == ACTION_AUTO && !isCheckIntervalElapsed()) {
            NLog.i(TAG, "auto upgrade too frequently");
            // Return codes: 5 for a throttled auto check, 4 for a run already going at equal or
            // higher priority, -6 for no network, and 0 when the check ran or the running one was
            // raised to manual.
            return 5; // 告诉客户端 出现自动升级频繁错误了 不能进行检查
        }

        // < 用户可能进行手动升级， 所以优先级低的升级操作需要放弃
        if (updating) {
            NLog.e(TAG, "already updating...");
            // Example: an auto check is running and a manual call arrives. The action becomes 1,
            // so the running check will post its result event, and 0 is returned without starting
            // a second check.
            if (this.action < action) {
                this.action = action;
                return 0; // 优先级升高
            } else {
                // TODO: 同级别操作可能会被漏掉
                return 4;
            }
        }

        if (!NetworkHelper.getInstance().isNetworkAvailable()) { // 网络不可用
            NLog.e(TAG, "network unavailable");
            return -6;
        }

        this.action = action;
        NLog.i(TAG, "start upgrading...");
        // Resetting to idle makes the check below compare versions afresh.
        setStatus(STATUS_IDLE);
        updating = true;
        // The check runs on the caller's thread and finishes before this method returns.
        checkCachedVersion();
        return 0;
    }

    private UpdateManager() {
    }

    public void onVersionChecked(final VersionInfo versionInfo) {
        setStatus(STATUS_HAS_UPDATE);
        if (null != confirmer) {
            confirmer.confirm(versionInfo);
        }
    }

    private void postUpdateEvent(int resultCode) {
        // Automatic results stay silent; only manual requests get an event carrying the result
        // code.
        if (action == ACTION_AUTO) // 用户不会手动去升级 所以就只是在后台默默更新
            return;
        UpdateEvent event = new UpdateEvent(2);
        event.resultCode = resultCode;
        NotificationCenter.getInstance().post(event);
    }

    private void checkCachedVersion() {
        // This early return skips the finally block, so the check time is not stamped and no event
        // is posted.
        if (GlobalContext.getInstance() == null) {
            updating = false;
            return;
        }
        Context context = GlobalContext.getInstance().getContext();
        String updateInfo = PrefsUtils.getString(context, ConstantUtils.MUSIC_UPDATE_LOCAL);
        // Kept as the result only when the has-update branch runs, since the other branch
        // overwrites it.
        int retCode = 8;
        try {
            Gson gson = new Gson();
            // A null JSON string parses to null, which evaluateVersion treats as no update.
            // Malformed JSON throws and ends as result -1.
            VersionInfo versionInfo = gson.fromJson(updateInfo, VersionInfo.class);
            int updateStatus;
            switch (status) {
                case STATUS_IDLE: // 无升级信息 或者升级信息版本号太低 等
                case STATUS_NO_UPDATE: // 无需升级
                    updateStatus = evaluateVersion(versionInfo);
                    retCode = updateStatus;
                    NLog.i(TAG, "check updateStatus = %d", updateStatus);
                    if (updateStatus == STATUS_HAS_UPDATE) { // 有升级信息
                        onVersionChecked(versionInfo);
                    }
                    break;
                case STATUS_HAS_UPDATE: // 已经有升级信息了 不用重新检查版本号
                    onVersionChecked(versionInfo);
                    break;
                default:
                    throw new IllegalStateException("invalid status");
            }
        } catch (Exception e) {
            retCode = -1;
        } finally {
            // The finally block stamps the throttle time, clears the flag and posts the event even
            // when parsing throws.
            lastCheckTime = System.currentTimeMillis();
            updating = false;
            postUpdateEvent(retCode);
        }
    }

    private int evaluateVersion(VersionInfo versionInfo) {
        // Status is set to no-update before any inspection, so every early return leaves it there.
        setStatus(STATUS_NO_UPDATE);

        if (null == versionInfo) {
            return STATUS_NO_UPDATE;
        }

        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            NLog.e(TAG, "check updateStatus context == null");
            return STATUS_NO_UPDATE;
        }

        int oldVersion = ContextUtils.getVersionCode(context); // 旧版本号
        int newVersion = versionInfo.versionCode; // 新版本号
        NLog.e(TAG, "check updateStatus oldVersion:%d, newVersion:%d", oldVersion, newVersion);
        // The cached version code is stored in preferences even when it is not newer.
        PrefsUtils.putInt(context, "new_version",newVersion);

        // Example: with installed code 120, a cached 125 gives has-update (3), 120 gives same
        // version (2), and 118 gives no update (1).
        if (newVersion < oldVersion) {
            NLog.e(TAG, "check updateStatus NO_NEW_VERSION");
            return STATUS_NO_UPDATE;
        } else if (newVersion == oldVersion) {
            return STATUS_SAME_VERSION;
        }
        return STATUS_HAS_UPDATE;
    }
}
