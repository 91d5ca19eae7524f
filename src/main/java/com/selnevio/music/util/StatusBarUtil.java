/*
 * Holds three independent calls on the activity's window or on one view: two set the window flags
 * and bar colour, and one pads a view by the bar height. On a translucent screen, fitStatusBar
 * keeps a top bar from sitting under the status bar.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.selnevio.music.R;
import com.wcc.framework.util.DeviceManager;

/**
 * Status bar styling: a see-through bar with the content drawn under it (the main screen, whose
 * fragments then move their bars down with fitStatusBar), or a bar in the app's background colour
 * above the content (the other screens).
 */
public class StatusBarUtil {

    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // LAYOUT_FULLSCREEN lets the content extend under the status bar; LAYOUT_STABLE keeps the
        // reported insets the same when the bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.bg_black));
    }

    /**
     * Moves the view's content below a see-through status bar: its top padding grows by the bar's
     * height, and so does a fixed height.
     */
    public static void fitStatusBar(Activity activity, View view) {
        if (view == null) {
            return;
        }
        int statusHeight = DeviceManager.getStatusBarHeight(activity);
        // The padding adds to what is already there, so calling this twice on one view adds the
        // height twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height grows, since MATCH_PARENT and WRAP_CONTENT are negative
        // constants. Example: a 168 px bar with a 72 px status bar becomes 240 px.
        if (lp != null && lp.height > 0) {
            lp.height += statusHeight;
            view.setLayoutParams(lp);
        }
    }
}
