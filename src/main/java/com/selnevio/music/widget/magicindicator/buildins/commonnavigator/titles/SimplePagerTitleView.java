/*
 * A centred, single-line TextView whose text colour is switched by the navigator's select and
 * deselect callbacks.
 */
package com.selnevio.music.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.selnevio.music.widget.magicindicator.buildins.UIUtil;
import com.selnevio.music.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A one-line, centred tab title in the normal colour, or in the selected colour while its page
 * is the current one.
 */
public class SimplePagerTitleView extends AppCompatTextView implements IPagerTitleView {

    /**
     * Both colours are 0, which is fully transparent, until set, so an unset colour hides the
     * text.
     */
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        // Colours are applied only here, so changing them later shows only at the next selection
        // change.
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }
}
