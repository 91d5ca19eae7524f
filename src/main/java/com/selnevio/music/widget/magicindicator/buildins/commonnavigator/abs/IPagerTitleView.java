/*
 * Callbacks that tell a tab title whether its page is current.
 */
package com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title of a CommonNavigator; it must be a View.
 */
public interface IPagerTitleView {
    void onSelected();

    void onDeselected();
}
