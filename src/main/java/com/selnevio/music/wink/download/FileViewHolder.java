/*
 * Subclasses supply bind and override attachListeners and setEditMode. Every setter here finds its
 * view in itemView by id and does nothing when the layout lacks it, so one set of helpers serves
 * rows with different layouts. The selection map is static, so it outlives any one holder and
 * stays filled until clearSelected. setCheckedByKey reads it back whenever a recycled row is bound
 * to a key.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnevio.music.R;
import com.wcc.wink.request.DownloadInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the download rows: binds a DownloadInfo through helpers that look views up by id and
 * skip ids the row's layout lacks. The edit-mode selection (keys of the selected downloads) is
 * shared by all rows.
 */
public abstract class FileViewHolder extends RecyclerView.ViewHolder {
    /**
     * Insertion order keeps the order keys were picked in; every value is TRUE, so only whether a
     * key is present matters.
     */
    public static final Map<String, Boolean> selectedItems = new LinkedHashMap<>();

    private final Context context;
    /**
     * Set through setHasDownloadingItems and never read in this class.
     */
    protected boolean hasDownloadingItems;

    public FileViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public static void setSelected(String key, boolean selected) {
        // Selecting twice keeps one entry, and deselecting an absent key changes nothing.
        if (selected) {
            selectedItems.put(key, Boolean.TRUE);
        } else {
            selectedItems.remove(key);
        }
    }

    public static void toggleSelected(String key) {
        // A key that is present is removed and an absent one added, so two toggles undo each
        // other.
        setSelected(key, !selectedItems.containsKey(key));
    }

    public static void clearSelected() {
        selectedItems.clear();
    }

    /**
     * Does nothing by default; rows with edit controls override it.
     */
    protected void setEditMode(boolean editMode) {
    }

    public void setHasDownloadingItems(boolean hasDownloadingItems) {
        this.hasDownloadingItems = hasDownloadingItems;
    }

    public abstract void bind(DownloadInfo info);

    /**
     * Wires nothing by default; the adapter passed in is the one that hears the clicks.
     */
    protected void attachListeners(ManagerAdapter adapter, int position) {
    }

    protected Context getContext() {
        return context;
    }

    public void setItemText(int id, CharSequence text) {
        TextView view = itemView.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    protected void setColoredText(int id, String text, int colorRes) {
        TextView view = itemView.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    /**
     * ProgressBar clamps values outside 0 to its max, so no range check is made here.
     */
    protected void setProgress(int progress) {
        ProgressBar bar = itemView.findViewById(R.id.item_progress);
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    protected void setProgressDrawable(int drawableRes) {
        ProgressBar bar = itemView.findViewById(R.id.item_progress);
        if (bar != null) {
            // A new drawable starts empty, so the progress is set again on it.
            int progress = bar.getProgress();
            bar.setProgressDrawable(ContextCompat.getDrawable(context, drawableRes));
            // ProgressBar ignores a value equal to the current one, so going through 0 makes the
            // new drawable show it; e.g. 40 goes to 0 and back to 40.
            bar.setProgress(0);
            bar.setProgress(progress);
        }
    }

    protected void setItemTag(int id, Object tag) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
    }

    protected void loadIcon(String url) {
        ImageView icon = itemView.findViewById(R.id.item_icon);
        if (icon != null) {
            Glide.with(context).load(url).placeholder(R.drawable.default_cover_small).into(icon);
        }
    }

    protected void setImageResource(int id, int res) {
        ImageView view = itemView.findViewById(id);
        if (view != null) {
            view.setImageResource(res);
        }
    }

    /**
     * Dims the view in edit mode.
     */
    protected void setEditState(int id, boolean editMode) {
        View view = itemView.findViewById(id);
        if (view != null) {
            // Passing false restores full opacity, which a recycled row needs after edit mode
            // ends.
            view.setAlpha(editMode ? 0.4f : 1f);
        }
    }

    /**
     * A locked view takes no taps.
     */
    protected void setLockedState(int id, boolean locked) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setEnabled(!locked);
        }
    }

    protected void setViewVisibility(int id, int visibility) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void setCheckedByKey(int id, String key) {
        CheckBox box = itemView.findViewById(id);
        if (box != null) {
            // The box follows the shared map, not earlier state of this view, so a recycled row
            // shows the right tick for its new key.
            box.setChecked(selectedItems.containsKey(key));
        }
    }

    protected void setOnClickListener(int id, View.OnClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected void setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
    }
}
