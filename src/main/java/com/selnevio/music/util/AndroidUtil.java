/*
 * Helpers that color a character range with a foreground color span. colorText wraps a new string.
 * colorSpannable adds to an existing builder and returns that same builder, so calls can be
 * chained over several ranges.
 */
package com.selnevio.music.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class AndroidUtil {
    public static SpannableStringBuilder colorText(String text, int start, int end, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        ForegroundColorSpan  colorSpan = new ForegroundColorSpan(color);
        // With exclusive-inclusive spans, text inserted right after end takes the color and text
        // inserted right before start does not; start and end must lie within the text or setSpan
        // throws.
        style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    public static SpannableStringBuilder colorSpannable(SpannableStringBuilder style, String text, int start, int end, int color) {
        ForegroundColorSpan  colorSpan = new ForegroundColorSpan(color);
        style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

}
