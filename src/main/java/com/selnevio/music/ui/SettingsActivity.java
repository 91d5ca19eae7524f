/*
 * Shows the settings screen. The about, notice and path entries open AboutActivity, NoticeActivity
 * and SettingPathActivity. The path line is refreshed in onResume rather than onCreate, so after
 * returning from SettingPathActivity it already shows the new choice. It shows the public
 * Downloads directory when the "mode" preference is 1 and the app's music directory in every other
 * case.
 */
package com.selnevio.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.base.DirType;
import com.selnevio.music.util.StatusBarUtil;
import com.wcc.framework.util.PrefsUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initViews during onCreate, which always runs before the first onResume reads it.
     */
    TextView pathDescView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        StatusBarUtil.setupStatusBar(this);

        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both paths are rebuilt from the saved mode rather than read from the stored
        // "download_path" string. A missing mode counts as 0, the app directory.
        int settingPathMode = PrefsUtils.getInt(this, "mode", 0);
        String appDownloaderPath = GlobalContext.getDirectory(DirType.music).getAbsolutePath();
        String defaultDownloaderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (settingPathMode == 1) {
            pathDescView.setText(defaultDownloaderPath);
        } else {
            pathDescView.setText(appDownloaderPath);
        }
    }

    private void initViews() {
        View aboutLayout = findViewById(R.id.about_layout);
        View noticeLayout = findViewById(R.id.notice_layout);
        View pathLayout = findViewById(R.id.path_container);
        aboutLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        pathLayout.setOnClickListener(this);

        View rightBtn = findViewById(R.id.toolbar_right);
        rightBtn.setVisibility(View.GONE);

        pathDescView = findViewById(R.id.item_path_des);

        TextView titleText = findViewById(R.id.toolbar_title);
        ImageView leftBtn = findViewById(R.id.toolbar_left);
        leftBtn.setImageResource(R.drawable.ic_back);
        leftBtn.setOnClickListener(this);
        titleText.setText(getString(R.string.settings));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_layout: {
                Intent toAboutIntent = new Intent(this, AboutActivity.class);
                startActivity(toAboutIntent);
            }
            break;
            case R.id.notice_layout: {
                Intent toNoticeIntent = new Intent(this, NoticeActivity.class);
                startActivity(toNoticeIntent);
            }
            break;
            // The toolbar back button closes only this screen.
            case R.id.toolbar_left: {
                finish();
            }
            break;
            // The new screen saves its choice itself, and this screen picks it up in onResume when
            // the user comes back.
            case R.id.path_container: {
                Intent toSettingIntent = new Intent(this, SettingPathActivity.class);
                startActivity(toSettingIntent);
            }
            break;
        }
    }


}
