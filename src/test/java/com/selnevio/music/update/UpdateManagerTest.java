package com.selnevio.music.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnevio.music.R;
import com.selnevio.music.ui.SettingsActivity;
import com.wcc.framework.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Created and resumed for each test; the store intents that the dialogs start are read back
     * from its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Caches the remote update value as the app does, runs a check and returns the dialog shown.
     */
    private static AlertDialog check(String versionJson) {
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "music_update_local", versionJson);
        UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL);
        // Runs queued main-thread work, so a dialog that the check posts is already showing when
        // it is looked up.
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pressBack(AlertDialog dialog) {
        // Both halves are sent because a dialog acts on back only when the key-up follows a
        // tracked key-down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void newerVersionOffersAnUpdateThatOpensTheStore() {
        // The cached version 1 is not newer, so nothing is shown.
        assertNull(check("{\"versionName\":\"1.0\",\"versionCode\":1,\"upgradeType\":0}"));

        AlertDialog dialog = check("{\"versionName\":\"2.0\",\"versionCode\":2,\"prompt\":\"Faster search\","
                + "\"packageName\":\"com.selnevio.music\",\"upgradeType\":0}");
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("Faster search", ((TextView) dialog.findViewById(R.id.tv_update_statement)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        assertFalse(dialog.isShowing());
        // With no gpPkg given, the store link is built from packageName.
        assertEquals("market://details?id=com.selnevio.music",
                shadowOf(activity).getNextStartedActivity().getDataString());

        dialog = check("{\"versionName\":\"2.0\",\"versionCode\":2,\"upgradeType\":0}");
        // Without a prompt and with upgradeType 0, the cancel button shows and back closes the
        // dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        pressBack(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        // upgradeType 1 is the forced case; gpPkg differs from packageName to show which one the
        // store link uses.
        AlertDialog dialog = check("{\"versionName\":\"3.0\",\"versionCode\":3,\"gpPkg\":\"com.selnevio.music.pro\","
                + "\"packageName\":\"com.selnevio.music\",\"upgradeType\":1}");
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        // With no prompt in the JSON, the text falls back to the update_prompt string.
        assertEquals(activity.getString(R.string.update_prompt),
                ((TextView) dialog.findViewById(R.id.tv_update_statement)).getText().toString());
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=com.selnevio.music.pro",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
