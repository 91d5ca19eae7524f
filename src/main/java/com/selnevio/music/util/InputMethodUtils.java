/*
 * Wraps the InputMethodManager, fetched from the activity on every call. Showing works either by a
 * toggle or for one view after it takes focus. Hiding always goes through a window token, taken
 * from the focused view, the decor view or a dialog's focused view.
 */
package com.selnevio.music.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputMethodUtils {

    private static InputMethodManager manager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the keyboard for whatever view has the focus.
     */
    public static void showSoftInput(Activity activity) {
        // toggleSoftInput flips the keyboard, so a keyboard already on screen is hidden instead of
        // shown.
        manager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showSoftInputForView(Activity activity, View view) {
        // The manager shows the keyboard only for the view that has focus, hence focus first.
        view.requestFocus();
        manager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives a window token to hide from.
        hideSoftInputFromView(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity, Dialog dialog) {
        // A dialog has its own window, so its focus is asked for rather than the activity's; with
        // no focus there, nothing is hidden.
        View focus = dialog.getCurrentFocus();
        if (focus != null) {
            hideSoftInputFromView(activity, focus);
        }
    }

    public static void hideSoftInputFromView(Activity activity, View view) {
        manager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
