/*
 * Draws a rounded bar at the bottom of the view whose ends are interpolated between the current
 * title's bounds and the next title's. onTitleBoundsChanged stores the title rectangles and
 * onPageScrolled stores the page and its fraction. Both callbacks only record state and
 * invalidate, and onDraw works out the bar and its colour from whatever was stored last.
 */
package com.selnevio.music.widget.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.selnevio.music.widget.magicindicator.buildins.UIUtil;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line along the bottom under the current title. Between two pages its left end moves by the
 * start interpolator and its right end by the end interpolator, so it stretches and shrinks as
 * it travels; with several colours it blends from page to page.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /**
     * Mode: the line spans the title's width, less xOffset at each end.
     */
    public static final int MODE_MATCH_EDGE = 0;

    /**
     * Bar thickness in pixels, set to 3dp by the constructor and measured up from the view's
     * bottom edge.
     */
    private float lineHeight;
    private float xOffset;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Empty until the first layout, and position starts at 0, so onDraw draws nothing until bounds
     * arrive.
     */
    private List<Rect> titleBounds = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Only MODE_MATCH_EDGE, the mode the tabs ask for, is drawn.
     */
    public void setMode(int mode) {
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    /**
     * Colours by page, repeating: page i uses colors[i % colors.length].
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onTitleBoundsChanged(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An out-of-range page, such as a stale position after the titles shrink, draws nothing
        // instead of throwing.
        if (position < 0 || position >= titleBounds.size()) {
            return;
        }
        Rect current = titleBounds.get(position);
        // On the last page the next title is the current one, so the bar stays put whatever the
        // offset.
        Rect next = titleBounds.get(Math.min(position + 1, titleBounds.size() - 1));
        // Example with linear interpolators: current 100..200, next 200..320, xOffset 10 and
        // offset 0.5 give left 110 + 100 × 0.5 = 160 and right 190 + 120 × 0.5 = 250. The offset
        // trims both ends, but the movement uses the raw edges.
        float left = current.left + xOffset
                + (next.left - current.left) * startInterpolator.getInterpolation(positionOffset);
        float right = current.right - xOffset
                + (next.right - current.right) * endInterpolator.getInterpolation(positionOffset);
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());

        // With no colours the paint keeps its previous colour, which is black on a fresh Paint.
        if (!colors.isEmpty()) {
            int color = colors.get(position % colors.size());
            // The wrap-around makes the last listed colour blend back into the first; with 3
            // colours, page 2 fades toward colors[0].
            int nextColor = colors.get((position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, color, nextColor));
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
