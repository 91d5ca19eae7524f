/*
 * Gates both touch entry points of ViewPager on one flag, so with sliding off the pager neither
 * takes a drag from its children nor handles one itself.
 */
package com.selnevio.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. While sliding is off, touches pass through and
 * only setCurrentItem moves the pages.
 */
public class ControlViewPager extends ViewPager {

    private boolean canSlide = true;

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When this does not intercept, touches stay with the child views; a false result from
        // onTouchEvent hands unconsumed touches back to the parent.
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}
