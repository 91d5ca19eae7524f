/*
 * Feeds a ViewPager with subclass-built views from dataList, padded at both ends with copies of
 * the edge items. The adapter listens to its own pager, and whenever scrolling stops on a copy it
 * moves silently to the matching real page, so swiping past either end seems to wrap. Pages are
 * plain views added to and removed from the container, and every data change rebuilds all of them.
 */
package com.selnevio.music.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnevio.music.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter that loops: dataList holds the items with a copy of the last item in front and
 * a copy of the first item at the end, so pager item i shows item i - 1. When the pager comes to
 * rest on one of the two copies it jumps, without animation, to the real page the copy stands
 * for. The adapter registers itself on the pager as its page listener; subclasses that override
 * the page callbacks call super first.
 */
public abstract class LoopVPAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected Context context;
    /**
     * Holds n + 2 entries for n items, or none; it is typed Object, so createItemView receives the
     * songs as Object.
     */
    protected List<Object> dataList = new ArrayList<>();
    private ViewPager viewPager;

    public LoopVPAdapter(Context context, ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        // The pager keeps this listener for its whole life; this class never removes it.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Makes one page for an entry of dataList.
     */
    protected abstract View createItemView(Object item);

    /**
     * Replaces the pages. The list is copied, so later changes to it do not reach the pager until
     * the next call. For [a, b, c] dataList becomes [c, a, b, c, a].
     */
    public void setItems(ArrayList<Song> items) {
        dataList.clear();
        // A null or empty list leaves dataList empty, so getCount is 0 and the pager shows
        // nothing. One item [a] becomes [a, a, a].
        if (items != null && items.size() > 0) {
            dataList.add(items.get(items.size() - 1));
            dataList.addAll(items);
            dataList.add(items.get(0));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the view itself, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createItemView(dataList.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt after setItems, since the songs behind the positions change.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Left empty so subclasses override only the callbacks they need, calling super as noted
     * above.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * At rest on the front copy the pager jumps to the last real page (item n), on the end copy
     * to the first (item 1). The jump runs here, synchronously, so its onPageSelected reaches
     * subclasses before they act on this idle state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        int count = dataList.size();
        // Fewer than 3 entries means no items at all, since even one item pads to three.
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 3) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            // Example with [c, a, b, c, a]: count is 5. Resting on item 0 (the copy of c) jumps to
            // item 3, the real c; resting on item 4 (the copy of a) jumps to item 1.
            viewPager.setCurrentItem(count - 2, false);
        } else if (current == count - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
