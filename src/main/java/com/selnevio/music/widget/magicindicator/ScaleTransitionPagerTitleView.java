/*
 * Sets the scale after the base class handles selection, so the size changes at once without
 * animation, about the view's pivot, which by default is its centre.
 */
package com.selnevio.music.widget.magicindicator;

import android.content.Context;

import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title drawn a little smaller while its page is not the current one, so the selected
 * title stands out by size as well as colour.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private static final float DESELECTED_SCALE = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        super.onSelected();
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        setScaleX(DESELECTED_SCALE);
        setScaleY(DESELECTED_SCALE);
    }
}
