/*
 * Activity that only runs the base onCreate, setting no layout of its own.
 */
package com.selnevio.music.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.selnevio.music.base.BaseActivity;

public class MusicInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
