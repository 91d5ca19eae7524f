/*
 * Keeps at most one share popup open, held in a static field. show closes any open popup, then
 * builds one ShareInfo per activity that answers a text/plain ACTION_SEND. It hands those, with a
 * page count, to the pager adapter and shows the popup at the bottom of the anchor's window.
 * dismiss closes the popup and clears the field.
 */
package com.selnevio.music.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.R;
import com.selnevio.music.ui.share.adapter.MyViewPagerAdapter;
import com.wcc.framework.util.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet: a popup at the bottom of the screen with the apps that take a plain-text share,
 * eight to a page. A tap on one sends the share to it (MyViewPagerAdapter).
 */
public class ShareUI {
    private static final int PAGE_SIZE = 8;
    /**
     * Static, so a later show or dismiss can reach the popup that an earlier call opened.
     */
    private static PopupWindow popupWindow;

    public static void show(Activity activity, View anchor, ShareInfo info) {
        // Closes any popup still open, so repeated taps replace the sheet instead of stacking new
        // ones.
        dismiss();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        List<ShareInfo> targets = new ArrayList<>();
        // Every matching activity gets its own copy of the share data; if none match, the list is
        // empty.
        for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(send, 0)) {
            ShareInfo target = new ShareInfo();
            target.type = info.type;
            target.content = info.description;
            target.description = info.description;
            target.resolveInfo = resolveInfo;
            targets.add(target);
        }
        // Rounds up: 17 targets give (17 + 7) / 8 = 3 pages, 8 give 1, and 0 give 0.
        int pageCount = (targets.size() + PAGE_SIZE - 1) / PAGE_SIZE;

        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_black));
        pager.setAdapter(new MyViewPagerAdapter(activity, targets, pageCount));
        // Full width and 200 dp tall; focusable is true, so the popup takes key events such as
        // back.
        popupWindow = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceManager.dpToPx(activity, 200), true);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
