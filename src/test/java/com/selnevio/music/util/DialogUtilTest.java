/*
 * Tests of the rating prompt. showRatingDialog shows it at once. showRatingDialogIfNeeded reads
 * the download tap count and the time of the last automatic showing from preferences. It shows the
 * prompt only from three taps on, and no sooner than two days after the last time, and rating
 * stops it for good. A test that expects no new dialog checks that the latest dialog is still the
 * same object.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.selnevio.music.R;
import com.selnevio.music.ui.SettingsActivity;
import com.wcc.framework.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    @Test
    public void rateOpensTheStorePageAndEndsThePrompts() {
        AlertDialog dialog = DialogUtil.showRatingDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.selnevio.music",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Five taps would qualify, but after rating the check shows nothing new.
        PrefsUtils.putInt(app, "download_click_times", 5);
        DialogUtil.showRatingDialogIfNeeded(activity, null);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promptComesAfterThreeDownloadTapsAtMostEveryTwoDays() {
        // Two taps are below the threshold of three.
        PrefsUtils.putInt(app, "download_click_times", 2);
        DialogUtil.showRatingDialogIfNeeded(activity, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PrefsUtils.putInt(app, "download_click_times", 3);
        DialogUtil.showRatingDialogIfNeeded(activity, null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.findViewById(R.id.btn_cancel).performClick();
        assertFalse(first.isShowing());

        // Right after an automatic showing, the two-day gap blocks another.
        DialogUtil.showRatingDialogIfNeeded(activity, null);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        // Moves the last showing back two days and a minute, so the gap has just passed.
        PrefsUtils.putLong(app, "rating_dialog_auto_show_last_time",
                System.currentTimeMillis() - 2 * DateUtils.MILLIS_PER_DAY - 60000);
        DialogUtil.showRatingDialogIfNeeded(activity, null);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
