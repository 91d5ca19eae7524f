/*
 * Holds at most one CommonNavigator as a full-size child and forwards pager callbacks to it, doing
 * nothing while none is set. The pager's pixel offset is dropped because the navigator takes only
 * position and fraction.
 */
package com.selnevio.music.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The tab strip's frame: it shows one navigator and passes the pager's scrolling and selection
 * on to it (see ViewPagerHelper).
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Setting the same navigator again keeps its view in place rather than removing and
        // re-adding it.
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        // Null just empties the frame.
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
