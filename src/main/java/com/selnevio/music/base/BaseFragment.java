/*
 * Keeps the host activity in two fields, set in onAttach. The isGoneOrFinishing check lets late
 * callbacks stop before they touch a view that no longer exists.
 */
package com.selnevio.music.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Holds the activity the fragment is attached to, as activity and as context, for the screens'
 * helpers.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by a context that is not an
        // Activity.
        activity = (Activity) context;
        this.context = activity;
    }

    /**
     * True once the fragment is detached, its view is gone or its activity is finishing; late
     * callbacks check this before touching views.
     */
    protected boolean isGoneOrFinishing() {
        // The activity null check comes first, so the later calls run only once onAttach has
        // stored an activity.
        return activity == null || !isAdded() || getView() == null
                || activity.isFinishing() || activity.isDestroyed();
    }
}
