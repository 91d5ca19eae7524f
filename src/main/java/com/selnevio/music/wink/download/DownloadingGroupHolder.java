/*
 * Renders the first downloading row, which also carries the section header. A
 * DownloadingItemHolder on the same root view binds the item part, while this holder fills only
 * the header text, using the total downloading count.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnevio.music.R;
import com.wcc.wink.request.DownloadInfo;

public class DownloadingGroupHolder extends FileViewHolder {

    boolean editMode = false;
    DownloadingItemHolder itemHolder;

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public DownloadingGroupHolder(Context context, View rootView) {
        super(context, rootView);

        itemHolder = new DownloadingItemHolder(context, rootView);
    }

    @Override
    public void setItemText(int resId, CharSequence text) {
        // Only the header TextView is set here; every other id goes to the inner holder, which
        // owns the item part.
        if (resId == R.id.item_group) {
            ((TextView) itemView.findViewById(resId)).setText(text);
        } else {
            itemHolder.setItemText(resId, text);
        }
    }

    @Override
    public void bind(DownloadInfo entity) {
        // The inner holder keeps its own edit flag, so the mode is copied over before it binds.
        itemHolder.setEditMode(editMode);
        itemHolder.bind(entity);

        setEditState(R.id.item_container, editMode);
    }


    @Override
    protected void attachListeners(ManagerAdapter adapter, int position) {
        itemHolder.attachListeners(adapter, position);

        // Shows the full downloading count, including items hidden behind the "more" row. Because
        // attachListeners runs after every bind, the header is refreshed each time.
        int downloadingCount = ((DownloadManagerAdapter) adapter).
                getCountByType(DownloadManagerAdapter.TYPE_DOWNLOADING);
        setItemText(R.id.item_group, getContext().getResources().getString(
                R.string.text_downloading, downloadingCount));
    }
}
