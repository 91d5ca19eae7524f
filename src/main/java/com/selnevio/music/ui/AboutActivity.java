/*
 * Shows the about screen. onCreate inflates the layout, styles the status bar, wires the toolbar
 * and the two policy links, then fills in the version text. The toolbar's left button closes the
 * screen and its right button is hidden. Each underlined link opens TermsAndPolicyActivity with an
 * extra that picks either the privacy policy or the terms of use.
 */
package com.selnevio.music.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selnevio.music.R;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.util.ContextUtils;
import com.selnevio.music.util.StatusBarUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarUtil.setupStatusBar(this);
        initViews();
        // Runs after setContentView because it looks up the version text view in the inflated
        // layout.
        showVersion();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.about));
        ImageView btnBack = findViewById(R.id.toolbar_left);
        btnBack.setImageResource(R.drawable.ic_back);
        findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvPrivacy = findViewById(R.id.tv_privacy);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing has
        // to be switched back on by the next line.
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.getPaint().setAntiAlias(true);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class).putExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY, TermsAndPolicyActivity.PRIVACY_POLICY_TYPE));
            }
        });

        TextView tvService = findViewById(R.id.tv_service);
        tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService.getPaint().setAntiAlias(true);
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, TermsAndPolicyActivity.class).putExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY, TermsAndPolicyActivity.TERMS_OF_USE_TYPE));
            }
        });
    }

    private void showVersion() {
        TextView tvVersion = findViewById(R.id.about_version_text);
        // The app's version name fills the placeholder in the about_version format string.
        tvVersion.setText(getString(R.string.about_version, ContextUtils.getVersionName(this)));
    }
}
