/*
 * Binds the first downloaded row by handing the item part to an inner DownloadedItemHolder on the
 * same view. It then fills the header: the downloaded count from the adapter, the divider, and the
 * select-all checkbox shown only in edit mode.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.selnevio.music.R;
import com.wcc.wink.request.DownloadInfo;

/**
 * First downloaded row: the group header (count, and select-all in edit mode) plus the first item,
 * bound by an inner DownloadedItemHolder sharing the same root view.
 */
public class DownloadGroupHolder extends FileViewHolder {

    private final DownloadManagerAdapter adapter;
    private final DownloadedItemHolder itemHolder;
    /**
     * Stored here and handed to the inner holder on each bind, so setEditMode takes effect only at
     * the next bind.
     */
    private boolean editMode = false;

    DownloadGroupHolder(Context context, View rootView, DownloadManagerAdapter adapter) {
        super(context, rootView);
        this.adapter = adapter;
        itemHolder = new DownloadedItemHolder(context, rootView);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bind(DownloadInfo entity) {
        itemHolder.setEditMode(editMode);
        itemHolder.bind(entity);

        setItemText(R.id.item_group, getContext().getString(R.string.text_downloaded,
                adapter.getCountByType(DownloadManagerAdapter.TYPE_DOWNLOADED)));
        // The gap above the header only separates it from downloading rows.
        setViewVisibility(R.id.item_divider, hasDownloadingItems ? View.VISIBLE : View.GONE);
        // The checkbox is re-checked from adapter.isAllSelected on every bind, so it follows the
        // selection only as rows are rebound.
        setViewVisibility(R.id.item_delete_all, editMode ? View.VISIBLE : View.GONE);
        ((CheckBox) itemView.findViewById(R.id.item_delete_all)).setChecked(adapter.isAllSelected());
    }

    @Override
    protected void attachListeners(ManagerAdapter adapter, int position) {
        // Listeners use the adapter passed in here, not the one kept from construction.
        itemHolder.attachListeners(adapter, position);
        setOnClickListener(R.id.item_delete_all, adapter);
    }
}
