/*
 * Adds expand, collapse and an expanded test on top of the library panel, each a thin wrapper over
 * its panel state.
 */
package com.selnevio.music.widget.slidinguppannel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's sliding panel with the open/close calls the app uses. The panel listener
 * (setPanelSlideListener with PanelSlideListener: slide, collapsed, expanded, anchored, hidden)
 * and the umano* XML attributes are the library's own.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expandPanel() {
        setPanelState(PanelState.EXPANDED);
    }

    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }

    /**
     * False in every other state, including anchored and while dragging.
     */
    public boolean isPanelExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }
}
