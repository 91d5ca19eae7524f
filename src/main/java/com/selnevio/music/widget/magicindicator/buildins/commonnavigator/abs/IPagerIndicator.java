package com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected title of a CommonNavigator; it must be a View, and it is laid over
 * the whole title row.
 */
public interface IPagerIndicator {
    /**
     * The titles' bounds in the indicator's coordinates, in title order, after each layout.
     */
    void onTitleBoundsChanged(List<Rect> titleBounds);

    /**
     * The pager shows page position, moved positionOffset (0 to 1) toward the next page.
     */
    void onPageScrolled(int position, float positionOffset);
}
