/*
 * Builds its views once: a scroll view wrapping a frame, with a horizontal title row under the
 * indicator. buildTitles fills the row and adds the adapter's indicator on top; it runs on
 * setAdapter and on each change reported to the adapter's observer. Pager callbacks update the
 * selected index and the scroll state. onLayout then captures each title's bounds, which feed both
 * the indicator and followScroll. Title views must implement IPagerTitleView and the indicator
 * must be a View, as both are cast.
 */
package com.selnevio.music.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of the adapter's titles with its indicator laid over them. The
 * selected title is marked, the indicator follows the pager's scrolling, and the row scrolls so
 * that the current title's centre sits at the scroll pivot (a fraction of the width).
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Holds title bounds in the row's own coordinates, refreshed on every layout; the list stays
     * empty until the first layout, which keeps followScroll idle until then.
     */
    private List<Rect> titleBounds = new ArrayList<>();
    private float scrollPivotX = 0.5f;
    private int selectedIndex;
    /**
     * Holds the last position and fraction from the pager, kept so a rebuilt indicator and each
     * new layout can resume from them.
     */
    private int scrollPosition;
    private float scrollOffset;

    /**
     * Registered only on the current adapter, so a change reported by that adapter rebuilds this
     * navigator.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTitles();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Stretches the frame to the full width when the titles together are narrower than the
        // strip.
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Where the current title's centre is kept, as a fraction of the width (0 left, 1 right).
     */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter != null) {
            // Unhooking the old adapter stops its later changes from rebuilding this navigator.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildTitles();
    }

    /**
     * Builds the titles and the indicator again from the adapter.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
        followScroll();
    }

    public void onPageSelected(int position) {
        selectedIndex = position;
        markSelected();
    }

    private void buildTitles() {
        titleContainer.removeAllViews();
        if (indicator != null) {
            // The adapter supplies a fresh indicator on each build, so the old one goes with the
            // titles.
            content.removeView((View) indicator);
            indicator = null;
        }
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View title = (View) adapter.getTitleView(getContext(), i);
                titleContainer.addView(title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            indicator = adapter.getIndicator(getContext());
            if (indicator != null) {
                // Added after the title row, so the frame draws it above the titles.
                content.addView((View) indicator, new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // A new indicator starts at the last known scroll state instead of page 0.
                indicator.onPageScrolled(scrollPosition, scrollOffset);
            }
        }
        // selectedIndex survives a rebuild, so the same index is marked on the new titles; when it
        // is past the end, no title is marked.
        markSelected();
        // A new layout runs onLayout, which records the new titles' bounds.
        requestLayout();
    }

    private void markSelected() {
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == selectedIndex) {
                title.onSelected();
            } else {
                title.onDeselected();
            }
        }
    }

    /**
     * Scrolls the row so the point between the current and the next title's centres, at the
     * pager's offset, sits at the pivot.
     */
    private void followScroll() {
        // Nothing happens before layout, before a width exists, or when the position has no title.
        if (scrollPosition < 0 || scrollPosition >= titleBounds.size() || getWidth() == 0) {
            return;
        }
        Rect current = titleBounds.get(scrollPosition);
        // The last title has no next one, so it pairs with itself and the offset moves nothing.
        Rect next = titleBounds.get(Math.min(scrollPosition + 1, titleBounds.size() - 1));
        float centerX = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * scrollOffset;
        // Example: a width of 1000, pivot 0.5, centres 700 and 900 and an offset of 0.5 give a
        // centre of 800 and scrollTo(300). HorizontalScrollView clamps values past either end of
        // its range.
        scrollView.scrollTo((int) (centerX - getWidth() * scrollPivotX), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        // A fresh list is built each time, so the indicator receives a new list rather than a
        // changed one.
        titleBounds = bounds;
        if (indicator != null) {
            indicator.onTitleBoundsChanged(bounds);
        }
        // Scrolls again with the new bounds, since sizes may have changed since the last pager
        // callback.
        followScroll();
    }
}
