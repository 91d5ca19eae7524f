/*
 * Test fixture that hosts one fragment in a Robolectric FragmentActivity and gives the tests its
 * list rows, popup menus and dialogs. The constructor must run first: it grants the permission,
 * sets the activity up and commits the fragment synchronously, so the fragment's view exists.
 * row() lays the list out at a fixed size so that holders get bound, and menu() works from that
 * row. latestPopup and dialogView read whatever Robolectric recorded last, so they refer to the
 * most recently opened window.
 */
package com.selnevio.music.ui.play;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain activity holding one list screen (as MainActivity/MainFragment will), with the user's
 * permission granted, and the taps the tests make on its rows, menus and dialogs.
 */
final class ListScreen {
    /**
     * The activity controller; the tests destroy the host through it in tearDown.
     */
    final ActivityController<FragmentActivity> host;
    final Fragment fragment;

    ListScreen(Fragment fragment) {
        // The permission is granted before the fragment is added, so the fragment already has it
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        this.fragment = fragment;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow, not commit, so the fragment's view exists when the constructor returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * The given id names a layout that wraps the list; the loop checks its children in order and
     * returns the first RecyclerView.
     */
    RecyclerView list(int wrapperId) {
        ViewGroup wrapper = fragment.getView().findViewById(wrapperId);
        for (int i = 0; ; i++) {
            if (wrapper.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) wrapper.getChildAt(i);
            }
        }
    }

    View row(int wrapperId, int position) {
        RecyclerView list = list(wrapperId);
        // Measuring and laying the list out at 720x1280 makes the RecyclerView create and bind
        // holders for the visible positions. Without it, findViewHolderForAdapterPosition has no
        // holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's menu and taps the item. */
    void menu(int wrapperId, int position, int itemId) {
        // The row's popup_more view opens its popup menu, and the item is then looked up in the
        // newest popup window.
        row(wrapperId, position).findViewById(R.id.popup_more).performClick();
        latestPopup().getContentView().findViewById(itemId).performClick();
    }

    /**
     * The popup most recently shown anywhere in the application, whichever window opened it.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Looks the view up in the most recently created dialog.
     */
    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
