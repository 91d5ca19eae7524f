/*
 * Shows the update dialog for a version on the main thread. confirm may be called from any thread
 * and only posts a message; the handler turns it into a dialog on the current top activity. A
 * dialog still showing from an earlier call is dismissed first, so at most one update dialog from
 * this object is visible at a time.
 */
package com.selnevio.music.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnevio.music.util.ActivityStackHelper;
import com.selnevio.music.util.DialogUtil;

/**
 * Updates confirmed by showing dialogs
 */

public class DialogUpdateConfirmer implements UpdateConfirmer {
    private static final int MSG_UPDATE_DIALOG = 1;
    /**
     * Bound to the main looper, so showDialog runs on the UI thread whatever thread calls confirm.
     */
    private Handler handler = new UIHandler(Looper.getMainLooper());
    private AlertDialog dialog;

    @Override
    public void confirm(VersionInfo info) {
        Message msg = handler.obtainMessage(MSG_UPDATE_DIALOG, info);
        handler.sendMessage(msg);
    }

    private void showDialog(VersionInfo versionInfo) {
        Activity activity = ActivityStackHelper.getTopActivity();
        // With no live top activity, or no version, the request is dropped and never retried.
        if (null == activity || activity.isFinishing() || versionInfo == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is kept so the next request can dismiss it.
        dialog = DialogUtil.showUpdateDialog(activity, versionInfo);
    }


    private class UIHandler extends Handler {
        private UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DIALOG:
                    showDialog((VersionInfo) msg.obj);
                    break;
            }
        }
    }


}
