/*
 * Registers two listeners on the pager that are never removed. One forwards scrolling and
 * selection to the indicator; the other re-applies the current item when the adapter changes. bind
 * also applies the current item once right away, before any pager callback.
 */
package com.selnevio.music.widget.magicindicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Joins a MagicIndicator to a ViewPager.
 */
public class ViewPagerHelper {

    /**
     * The indicator follows the pager from now on: its scrolling, its selected page, and the
     * page it shows after a new adapter is set.
     */
    public static void bind(final MagicIndicator magicIndicator, final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                                         @Nullable PagerAdapter newAdapter) {
                showPage(magicIndicator, pager.getCurrentItem());
            }
        });
        showPage(magicIndicator, viewPager.getCurrentItem());
    }

    private static void showPage(MagicIndicator magicIndicator, int position) {
        // Selection comes first, then a scroll at offset 0, so the indicator rests exactly on the
        // page instead of between two.
        magicIndicator.onPageSelected(position);
        magicIndicator.onPageScrolled(position, 0f, 0);
    }
}
