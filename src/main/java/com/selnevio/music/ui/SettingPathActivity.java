/*
 * Lets the user choose where downloads go: the app's music directory (mode 0) or the public
 * Downloads directory (mode 1). The choice is saved in the "mode" and "download_path" preferences,
 * and SettingsActivity reads "mode" back to show the path. Choosing Downloads first runs
 * PermissionUtil.checkAndRequest. If that does not report the permission as granted, nothing is
 * saved yet. onRequestPermissionsResult later saves mode 1 only when every requested permission is
 * held, and falls back to mode 0 otherwise.
 */
package com.selnevio.music.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.base.DirType;
import com.selnevio.music.util.PermissionUtil;
import com.selnevio.music.util.StatusBarUtil;
import com.wcc.framework.log.NLog;
import com.wcc.framework.util.PrefsUtils;

import java.io.File;

public class SettingPathActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton appPathRadio;
    private RadioButton defaultPathRadio;
    /**
     * Absolute path of the GlobalContext music directory. It is filled in initViews, before any
     * setPathMode(0) can save it.
     */
    private String appPath;
    private String defaultPath;


    /**
     * Lets onRequestPermissionsResult ignore results that belong to other permission requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_path);

        StatusBarUtil.setupStatusBar(this);

        this.initToolbar();
        this.initViews();
    }

    private void initToolbar() {
        TextView titleText = findViewById(R.id.toolbar_title);
        ImageView leftBtn = findViewById(R.id.toolbar_left);
        View rightBtn = findViewById(R.id.toolbar_right);
        rightBtn.setVisibility(View.GONE);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(this);
        titleText.setText(getString(R.string.settings_path));
    }

    private void initViews() {
        LinearLayout appPathLayout = findViewById(R.id.app_path);
        LinearLayout defaultPathLayout = findViewById(R.id.default_path);
        appPathRadio = findViewById(R.id.path_btn);
        defaultPathRadio = findViewById(R.id.default_btn);
        TextView desText = findViewById(R.id.txt_path_des);
        TextView defaultPathDes = findViewById(R.id.txt_default_des);
        TextView appPathTextView = findViewById(R.id.txt_app_path);

        // The folder name "music_downloader" is formatted into the description string.
        String descriptionText = getString(R.string.settings_download_path_des, "music_downloader");
        appPathTextView.setText(descriptionText);

        appPathLayout.setOnClickListener(this);
        defaultPathLayout.setOnClickListener(this);
        appPathRadio.setOnClickListener(this);
        defaultPathRadio.setOnClickListener(this);

        File musicDir = GlobalContext.getDirectory(DirType.music);
        // The label shows only the directory's name, while the saved path is the full absolute
        // path.
        desText.setText(musicDir.getName());
        this.appPath = musicDir.getAbsolutePath();

        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        defaultPathDes.setText(defaultPath);

        // Restores the saved choice, using mode 0 when nothing is stored. A saved mode 1 goes
        // through the permission check again on every open.
        int mode = PrefsUtils.getInt(this, "mode", 0);
        setPathMode(mode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_path:
            case R.id.path_btn: {
                setPathMode(0);
            }
            break;
            case R.id.default_path:
            case R.id.default_btn: {
                String status = Environment.getExternalStorageState();
                // Without mounted external storage the Downloads option does nothing.
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    setPathMode(1);
                }
            }
            break;
            case R.id.toolbar_left: {
                finish();
            }
            break;
        }
    }

    /**
     * Any value other than 1 is treated as the app directory.
     */
    private void setPathMode(int pathMode) {
        if (pathMode == 1) {
            boolean permissionGranted = checkStoragePermission();
            if (permissionGranted) {
                // The Downloads path is recomputed at save time rather than reusing the value set
                // in initViews.
                defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                savePath(pathMode, defaultPath);
                // Both radios are set explicitly so that exactly one of them is checked.
                appPathRadio.setChecked(false);
                defaultPathRadio.setChecked(true);
            }
        } else {
            savePath(pathMode, appPath);
            appPathRadio.setChecked(true);
            defaultPathRadio.setChecked(false);
        }
    }

    private void savePath(int mode, String path) {
        PrefsUtils.putInt(this, "mode", mode);
        PrefsUtils.putString(this, "download_path", path);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission() {
        return PermissionUtil.checkAndRequest(this, PERMISSION_REQUEST_CODE);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NLog.v("baseActivity", "requestCode: %d", requestCode);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (String permission : permissions) {
                // Checks the current grant state of each permission rather than reading
                // grantResults. If the request was interrupted and permissions is empty, the loop
                // is skipped and setPathMode(1) runs the check again.
                if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    setPathMode(0);
                    return;
                }
            }
            setPathMode(1);
        }
    }

}
