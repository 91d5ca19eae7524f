/*
 * Gives activities a common base that logs creation and destruction under the runtime subclass
 * name, and offers a few helpers: a check for a dead or closing activity, a generic view lookup,
 * and an immersive title setup. initImmersiveTitle looks up the view with id custom_toolbar, so it
 * must run after the content view is set. That view's layout params must be RelativeLayout params.
 * If the toolbar is missing, the resulting NullPointerException is caught and logged, and nothing
 * else happens.
 */
package com.selnevio.music.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selnevio.music.R;
import com.wcc.framework.log.NLog;
import com.wcc.framework.util.DeviceManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Taken from the runtime class, so logs from a subclass show that subclass's simple name
     * rather than BaseActivity.
     */
    protected String className = getClass().getSimpleName();
    protected static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.d(TAG, className + ".onCreate()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NLog.d(TAG, className + ".onDestroy()");
    }

    /**
     * True once the activity is destroyed or finish has been requested, letting late callbacks
     * skip UI work.
     */
    protected boolean isGoneOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 初始化沉浸式标题
     */
    protected void initImmersiveTitle() {
        try {
            Window window = getWindow();
            // On KitKat only the translucent status flag applies. From Lollipop on, it is replaced
            // by a transparent status bar colour, which needs the translucent flag cleared and bar
            // backgrounds drawn by the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                // From Android P on, content may extend into the short-edge display cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }

                // 获得状态栏高度，设置标题栏paddingTop值
                int statusHeight = DeviceManager.getStatusBarHeight(this);
                // The padding pushes toolbar content below the status bar, and the height grows by
                // the same amount so the content keeps its room. For example, a 56 px toolbar with
                // a 24 px status bar becomes 80 px with 24 px top padding.
                if (statusHeight >= 0) {
                    View bar = findViewById(R.id.custom_toolbar);
                    bar.setPadding(0, statusHeight, 0, 0);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bar.getLayoutParams();
                    lp.height += statusHeight;
                    bar.setLayoutParams(lp);
                    bar.setVisibility(View.VISIBLE);

                }
            }
        } catch (NullPointerException e) {
            NLog.e(className, "initImmersiveTitle: ", e);
        }
    }
}
