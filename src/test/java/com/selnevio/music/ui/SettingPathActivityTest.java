/*
 * Checks how SettingPathActivity chooses the download folder: it starts on the app's own music
 * directory, waits for the storage permission before switching to the public Downloads folder, and
 * can switch back. The choice is stored in prefs as a "mode" integer together with
 * "download_path".
 */
package com.selnevio.music.ui;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.RadioButton;

import com.selnevio.music.R;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.DirType;
import com.wcc.framework.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPathActivityTest {

    @Test
    public void downloadsFolderIsChosenOnceStorageIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked as mounted before the activity is built, so both directory lookups
        // return real paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingPathActivity activity = Robolectric.buildActivity(SettingPathActivity.class).setup().get();
        String appDir = GlobalContext.getDirectory(DirType.music).getAbsolutePath();
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Before any choice, the stored path is already the app's music directory and its radio
        // button is checked.
        assertEquals(appDir, PrefsUtils.getString(app, "download_path"));
        assertTrue(((RadioButton) activity.findViewById(R.id.path_btn)).isChecked());

        // Without the permission the choice waits for the user's answer.
        activity.findViewById(R.id.default_path).performClick();
        // Mode stays 0 while the permission request is still waiting for an answer.
        assertEquals(0, PrefsUtils.getInt(app, "mode", 0));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);

        // The grant goes to the shadow first, so a permission check made inside
        // onRequestPermissionsResult also sees it as granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the pending choice is applied: mode 1 and the Downloads folder.
        assertEquals(1, PrefsUtils.getInt(app, "mode", 0));
        assertEquals(downloads, PrefsUtils.getString(app, "download_path"));
        assertTrue(((RadioButton) activity.findViewById(R.id.default_btn)).isChecked());

        activity.findViewById(R.id.app_path).performClick();
        // The default here is 1, so reading 0 proves that 0 was actually written back.
        assertEquals(0, PrefsUtils.getInt(app, "mode", 1));
        assertEquals(appDir, PrefsUtils.getString(app, "download_path"));
    }
}
