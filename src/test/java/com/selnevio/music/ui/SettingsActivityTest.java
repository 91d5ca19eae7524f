/*
 * Checks the settings screen and the screens it opens: it shows the current download folder and
 * refreshes it on resume, each row starts its own activity, and the About and Notice screens show
 * their text. text() reads a view's text, and opened() clicks a view and returns the intent it
 * started.
 */
package com.selnevio.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.DirType;
import com.wcc.framework.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click must be read before the
     * next one.
     */
    private static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheFolderAndOpenTheirScreens() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // With no stored mode, the shown path is the app's music directory.
        assertEquals(GlobalContext.getDirectory(DirType.music).getAbsolutePath(), text(settings, R.id.item_path_des));

        assertEquals(SettingPathActivity.class.getName(), opened(settings, R.id.path_container).getComponent().getClassName());
        // Writes mode 1 straight to prefs without using the path screen.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "mode", 1);
        // The pause and resume round trip is what makes the screen show the new path; without it
        // the old text would remain.
        controller.pause().resume();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                text(settings, R.id.item_path_des));

        assertEquals(AboutActivity.class.getName(), opened(settings, R.id.about_layout).getComponent().getClassName());
        assertEquals(NoticeActivity.class.getName(), opened(settings, R.id.notice_layout).getComponent().getClassName());
        // The toolbar's left button finishes the settings screen.
        settings.findViewById(R.id.toolbar_left).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", text(about, R.id.about_version_text));
        // The privacy and service links both open TermsAndPolicyActivity; only the terms_or_policy
        // extra tells the two apart.
        Intent privacy = opened(about, R.id.tv_privacy);
        assertEquals(TermsAndPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy_policy", privacy.getStringExtra("terms_or_policy"));
        assertEquals("terms_of_use", opened(about, R.id.tv_service).getStringExtra("terms_or_policy"));
    }

    @Test
    public void noticeShowsTheStatement() {
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("Notice", text(notice, R.id.toolbar_title));
        // innerText collects the text of every view in the window, so the statement is found
        // wherever it sits in the layout.
        assertTrue(shadowOf(notice.getWindow().getDecorView()).innerText().contains("does not host or own"));
    }
}
