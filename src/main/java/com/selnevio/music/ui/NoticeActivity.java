/*
 * Shows a fixed statement screen: it sets the layout and status-bar styling, titles the toolbar
 * with the statement text, and hides the toolbar's right action.
 */
package com.selnevio.music.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.util.StatusBarUtil;

public class NoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        StatusBarUtil.setupStatusBar(this);

        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.statement_title));

        ImageView leftButton = (ImageView) findViewById(R.id.toolbar_left);
        leftButton.setImageResource(R.drawable.ic_back);
        findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        // The left toolbar icon acts as back and only finishes this activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
