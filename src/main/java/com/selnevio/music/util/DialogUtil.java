/*
 * Builds and shows the app's modal dialogs: a rating prompt, an app-update prompt, delete
 * confirmations for generic items, songs and favourites, and a song rename box. Button clicks log
 * analytics events under "common_id". Each builder returns null without showing anything when the
 * activity is finishing or destroyed. Otherwise it inflates a layout, wires listeners that dismiss
 * the dialog, calls show(), and then sizes and positions the window and puts the inflated layout
 * in as its content. The rating prompt is gated by shared-preference flags and a click counter.
 * Delete and rename outcomes reach callers through the two nested listener interfaces.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.ui.play.SongProvider;
import com.selnevio.music.update.UpdateTypes;
import com.selnevio.music.update.VersionInfo;
import com.wcc.framework.util.DeviceManager;
import com.wcc.framework.util.PrefsUtils;

public class DialogUtil {

    /**
     * Cancel only logs "rating_cancel" and closes, so the prompt can come back later. Confirm
     * opens the rating page and clears "rating_dialog_need_show", which makes
     * showRatingDialogIfNeeded stop prompting for good.
     */
    public static AlertDialog showRatingDialog(final Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_rating_layout, null, false);

        View cancel = contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("event_key", "rating_cancel");
                AnalyticsUtils.logEvent("common_id", bundle);
                dialog.dismiss();
            }
        });

        View confirm = contentView.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("event_key", "rating_confirm");
                AnalyticsUtils.logEvent("common_id", bundle);
                dialog.dismiss();
                CommonUtils.openAppRating(activity);
                PrefsUtils.putBoolean(GlobalContext.getInstance().getAppContext(), "rating_dialog_need_show", false);
            }
        });

        dialog.show();
        // Not cancelable, so the back key and outside touches leave it open; only the two buttons
        // close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        final float maxWidth = 344.0f;
        int realWidth = DeviceManager.dpToPx(activity, maxWidth);
        //mWidth取最小值
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The width is the smaller of 90% of the screen width and 344dp. For example, on a
            // 1080px screen where 344dp converts to 1032px, 972 is less than 1032, so the width is
            // 972px.
            int popupWidth = dm.widthPixels * 9 / 10 <= realWidth ? dm.widthPixels * 9 / 10 : realWidth;
            lp.width = popupWidth;
            // With BOTTOM gravity, y lifts the dialog 16dp above the bottom edge.
            lp.y = DeviceManager.dpToPx(activity, 16.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.54f);
        window.setContentView(contentView);
        // ColorDrawable() is transparent, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable());
        return dialog;
    }

    /**
     * The prompt is skipped if the user already confirmed a rating or has fewer than three
     * recorded download clicks. The first automatic show happens at once. After that, it shows
     * only when more than two days have passed since the last automatic show: shown at T, a call
     * at T+47h is skipped and one at T+49h shows it again. A dialog the caller passes in that is
     * still showing blocks a new one.
     */
    public static void showRatingDialogIfNeeded(final Activity activity, AlertDialog dialog) {
        if (!PrefsUtils.getBoolean(GlobalContext.getInstance().getAppContext(), "rating_dialog_need_show", true)) {
            return;
        }

        if (PrefsUtils.getInt(GlobalContext.getInstance().getAppContext(), "download_click_times", 0) < 3) {
            return;
        }

        if (!PrefsUtils.getBoolean(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show", false)) {
            if (dialog == null || !dialog.isShowing()) {
                showRatingDialog(activity);
                PrefsUtils.putBoolean(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show", true);
                PrefsUtils.putLong(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show_last_time", System.currentTimeMillis());
            }
        } else {
            long lastShowTime = PrefsUtils.getLong(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show_last_time", 0L);
            // Same as now − lastShowTime > 2 days; a missing timestamp defaults to 0, so this
            // passes immediately.
            if (System.currentTimeMillis() - 2 * DateUtils.MILLIS_PER_DAY > lastShowTime) {
                if (dialog == null || !dialog.isShowing()) {
                    showRatingDialog(activity);
                    PrefsUtils.putBoolean(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show", true);
                    PrefsUtils.putLong(GlobalContext.getInstance().getAppContext(), "rating_dialog_auto_show_last_time", System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Fills the version name, and uses the server prompt or falls back to a built-in string.
     * TYPE_NORMAL shows a cancel button and allows outside touches to dismiss. Any other type
     * hides cancel, blocks outside touches and consumes the back key, so the only way out is the
     * update button.
     */
    public static AlertDialog showUpdateDialog(final Activity activity, final VersionInfo info) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, null, false);
        TextView versionName = contentView.findViewById(R.id.tv_version_name);
        versionName.setText(info.versionName);
        if (!TextUtils.isEmpty(info.prompt)) {
            TextView statement = contentView.findViewById(R.id.tv_update_statement);
            statement.setText(info.prompt);
        } else {
            TextView statement = contentView.findViewById(R.id.tv_update_statement);
            statement.setText(activity.getString(R.string.update_prompt));
        }

        // 如果不是强制升级，则显示取消按钮
        if (info.upgradeType == UpdateTypes.TYPE_NORMAL) {
            contentView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "click_cancel");
                    AnalyticsUtils.logEvent("common_id", bundle);
                }
            });
            dialog.setCanceledOnTouchOutside(true);
        } else {
            contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "click_cancel");
                    AnalyticsUtils.logEvent("common_id", bundle);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key, so the dialog cannot be dismissed
                        // with it; other keys fall through to default handling.
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
        }

        // dialog执行更新
        contentView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("event_key", "click_update");
                AnalyticsUtils.logEvent("common_id", bundle);
                // The store package from gpPkg is preferred, and packageName is used when gpPkg is
                // null or empty.
                String appPkg = TextUtils.isEmpty(info.gpPkg) ? info.packageName : info.gpPkg;
                CommonUtils.openAppStore(activity, appPkg);
            }
        });

        dialog.show();
        // Applies the same outside-touch rule as the branch above, tied to the upgrade type.
        dialog.setCanceledOnTouchOutside(info.upgradeType == UpdateTypes.TYPE_NORMAL);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Full screen width; no gravity is set here, so the window keeps its default position.
            int popupWidth = dm.widthPixels;
            lp.width = popupWidth;
        }
        window.setAttributes(lp);
        window.setDimAmount(0.5f);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable());
        Bundle bundle = new Bundle();
        // "update_show" is logged once each time the dialog is actually displayed.
        bundle.putString("event_key", "update_show");
        AnalyticsUtils.logEvent("common_id", bundle);
        return dialog;
    }

    /**
     * Generic confirmation: the right button dismisses and then notifies the listener, while the
     * left button, outside touches and back only dismiss without any callback.
     */
    public static AlertDialog showDeleteDialog(Activity activity, final IOnDeleteConfirmListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_layout, null, false);
        contentView.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDeleteConfirmed();
                }
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        final float maxWidth = 344.0f;
        int realWidth = DeviceManager.dpToPx(activity, maxWidth);
        //mWidth取最小值
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The width is the smaller of 95% of the screen width (computed in double, then
            // truncated to int) and 344dp. For example, 1080px gives 1026, which beats a 1032px
            // cap.
            int popupWidth = (int) (dm.widthPixels * 9.5 / 10) <= realWidth ? (int) (dm.widthPixels * 9.5 / 10) : realWidth;
            lp.width = popupWidth;
            lp.y = DeviceManager.dpToPx(activity, 16.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.4f);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable());
        return dialog;
    }

    /**
     * On confirm, the content is hidden, a spinner is shown and both buttons are disabled before
     * SongProvider.deleteSongs runs on the click thread with the song's id as a long. The listener
     * fires only when deletion reports success; otherwise a toast appears. The dialog is dismissed
     * either way.
     */
    public static AlertDialog showDeleteSongDialog(Activity activity, final Song song, final IOnDeleteConfirmListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_layout_white, null, false);
        final LinearLayout content = contentView.findViewById(R.id.dialog_content);
        final ProgressBar loading = contentView.findViewById(R.id.dialog_loading);
        final TextView leftText = contentView.findViewById(R.id.left_text);
        final TextView rightText = contentView.findViewById(R.id.right_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                leftText.setEnabled(false);
                rightText.setEnabled(false);
                long[] ids = new long[]{Long.valueOf(song.id)};
                boolean deleted = SongProvider.deleteSongs(activity, ids);
                if (deleted) {
                    if (listener != null) {
                        listener.onDeleteConfirmed();
                    }
                } else {
                    Toast.makeText(GlobalContext.getInstance().getAppContext(), R.string.delete_failed_hint, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        final float maxWidth = 344.0f;
        int realWidth = DeviceManager.dpToPx(activity, maxWidth);
        //mWidth取最小值
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int popupWidth = (int) (dm.widthPixels * 9.5 / 10) <= realWidth ? (int) (dm.widthPixels * 9.5 / 10) : realWidth;
            lp.width = popupWidth;
            lp.y = DeviceManager.dpToPx(activity, 16.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.4f);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable());
        return dialog;
    }

    /**
     * A null favourite returns null, just like a finishing activity. Removal goes through
     * FavouriteUtils and its result comes back in OnDeleteFavouriteCallback. The dialog stays in
     * its loading state, with buttons disabled, until that callback dismisses it, and the listener
     * runs only when deletedCount > 0.
     */
    public static AlertDialog showDeleteFavouriteDialog(Activity activity, final FavouriteSong favourite, final IOnDeleteConfirmListener listener) {
        if (activity.isFinishing() || activity.isDestroyed() || favourite == null) {
            return null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_layout_white, null, false);
        final LinearLayout content = contentView.findViewById(R.id.dialog_content);
        final ProgressBar loading = contentView.findViewById(R.id.dialog_loading);
        final TextView leftText = contentView.findViewById(R.id.left_text);
        final TextView rightText = contentView.findViewById(R.id.right_text);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                leftText.setEnabled(false);
                rightText.setEnabled(false);
                FavouriteUtils.removeFavourite(activity.getContentResolver(), favourite, new FavouriteUtils.OnDeleteFavouriteCallback() {
                    @Override
                    public void onDeleted(int deletedCount) {
                        if (deletedCount > 0) {
                            if (listener != null) {
                                listener.onDeleteConfirmed();
                            }
                        } else {
                            Toast.makeText(GlobalContext.getInstance().getAppContext(), R.string.delete_failed_hint, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        final float maxWidth = 344.0f;
        int realWidth = DeviceManager.dpToPx(activity, maxWidth);
        //mWidth取最小值
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int popupWidth = (int) (dm.widthPixels * 9.5 / 10) <= realWidth ? (int) (dm.widthPixels * 9.5 / 10) : realWidth;
            lp.width = popupWidth;
            lp.y = DeviceManager.dpToPx(activity, 16.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setDimAmount(0.4f);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable());
        return dialog;
    }

    /**
     * Pre-fills the current title with the cursor at the end, so song.title must not be null. On
     * confirm: an empty or whitespace name shows a toast and leaves the dialog editable. An
     * unchanged name just closes. An empty result from renameSong means the name is taken, so the
     * UI is restored for another try. "failed" shows a toast and closes. Any other result is the
     * new path.
     */
    public static AlertDialog showRenameDialog(final Activity activity, final Song song, final IOnRenameConfirmListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename_layout, null, false);
        final EditText editText = contentView.findViewById(R.id.et_rename);
        final LinearLayout content = contentView.findViewById(R.id.dialog_content);
        final ProgressBar loading = contentView.findViewById(R.id.dialog_loading);
        final TextView leftText = contentView.findViewById(R.id.left_text);
        final TextView rightText = contentView.findViewById(R.id.right_text);

        editText.setText(song.title);
        editText.setSelection(song.title.length());
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideSoftInput(activity, dialog);
                dialog.dismiss();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideSoftInput(activity, dialog);
                String newSongName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newSongName)) {
                    Toast.makeText(GlobalContext.getInstance().getAppContext(), R.string.rename_empty_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

                content.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.VISIBLE);
                leftText.setEnabled(false);
                rightText.setEnabled(false);

                // This check comes after the spinner is shown, so an unchanged name closes the
                // dialog without calling renameSong or the listener.
                if (newSongName.equals(song.title)) {
                    dialog.dismiss();
                    return;
                }

                long[] ids = new long[]{Long.valueOf(song.id)};
                String newSongPath = SongProvider.renameSong(activity, song.path, newSongName, ids);
                if (TextUtils.isEmpty(newSongPath)) {
                    Toast.makeText(GlobalContext.getInstance().getAppContext(), R.string.new_name_exist_hint, Toast.LENGTH_SHORT).show();
                    content.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    leftText.setEnabled(true);
                    rightText.setEnabled(true);
                    return;
                } else if ("failed".equals(newSongPath)) {
                    Toast.makeText(GlobalContext.getInstance().getAppContext(), R.string.rename_failed_hint, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }

                dialog.dismiss();
                // The caller's Song object is updated in place before the listener runs, so it
                // already holds the new title and path inside the callback.
                song.title = newSongName;
                song.path = newSongPath;
                if (listener != null) {
                    listener.onRenameConfirmed(newSongPath);
                }
            }
        });


        dialog.show();
        // Not cancelable: back and outside touches are ignored, and only the two buttons close the
        // dialog.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        final float maxWidth = 344.0f;
        int realWidth = DeviceManager.dpToPx(activity, maxWidth);
        //mWidth取最小值
        if (lp != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int popupWidth = (int) (dm.widthPixels * 9.5 / 10) <= realWidth ? (int) (dm.widthPixels * 9.5 / 10) : realWidth;
            lp.width = popupWidth;
            lp.y = DeviceManager.dpToPx(activity, 16.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which stops the keyboard from
        // attaching to the EditText. Clearing it, together with the always-visible soft-input
        // state, lets the keyboard open with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        window.setDimAmount(0.4f);
        window.setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable());
        return dialog;
    }

    /**
     * Called only after the user confirms, and for songs and favourites only after the deletion
     * succeeded.
     */
    public interface IOnDeleteConfirmListener {
        void onDeleteConfirmed();
    }

    /**
     * Receives the path returned by SongProvider.renameSong, which has also been written into the
     * Song.
     */
    public interface IOnRenameConfirmListener {
        void onRenameConfirmed(String path);
    }
}
