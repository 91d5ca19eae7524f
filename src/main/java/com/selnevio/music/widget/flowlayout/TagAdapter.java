/*
 * Wraps the caller's array without copying it; a null array counts as empty, so TagFlowLayout then
 * asks for no views.
 */
package com.selnevio.music.widget.flowlayout;

import android.view.View;

/**
 * Supplies the tags of a TagFlowLayout from an array, one view per entry.
 */
public abstract class TagAdapter<T> {

    private final T[] data;

    public TagAdapter(T[] data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.length;
    }

    public T getItem(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return data[position];
    }

    /**
     * Makes the view for the entry at position; the layout adds it itself.
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
