/*
 * Binds one finished-download row: title, formatted size, duration and cover from its
 * MediaResource, and a delete checkbox shown only in edit mode. The row's views are tagged with
 * the DownloadInfo and wired to the adapter, whose click and long-click handlers read that tag.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selnevio.music.R;
import com.selnevio.music.wink.MediaResource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.Utils;

public class DownloadedItemHolder extends FileViewHolder {

    /**
     * Set by the adapter before every bind, so bind always sees the current mode.
     */
    private boolean editMode = false;


    DownloadedItemHolder(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bind(DownloadInfo entity) {
        // Without a MediaResource the row shows no duration and the default cover.
        MediaResource resource = (MediaResource) entity.getResource();

        setItemText(R.id.item_duration, resource == null ? "" : resource.getDuration());

        setItemText(R.id.item_title, entity.getTitle());
        setItemText(R.id.item_size, Utils.formatSize(entity.getTotalSizeInBytes()));

        // These tags let the adapter's onClick and the fragment's long-press handler recover the
        // DownloadInfo from the tapped view.
        setItemTag(R.id.item_delete_check, entity);
        setItemTag(R.id.item_downloaded_container, entity);

        setItemTag(R.id.item_right_container, entity);

        if (resource != null && !TextUtils.isEmpty(resource.getOwner().thumbnailUrl)) {
            loadIcon(resource.getOwner().thumbnailUrl);
        } else {
            setImageResource(R.id.item_icon, R.drawable.default_cover_small);
        }

        // The checkbox state is set from this entity's key on every bind, so a recycled row does
        // not keep the previous item's check.
        if (editMode) {
            setViewVisibility(R.id.item_delete_check, View.VISIBLE);
            setCheckedByKey(R.id.item_delete_check, entity.getKey());
        } else {
            setViewVisibility(R.id.item_delete_check, View.GONE);
        }
    }

    @Override
    protected void attachListeners(ManagerAdapter adapter, int position) {
        super.attachListeners(adapter, position);

        setOnClickListener(R.id.item_right_container, adapter);
        setOnClickListener(R.id.item_delete_check, adapter);

        setOnClickListener(R.id.item_downloaded_container, adapter);

        // Long presses on either area go to the adapter, which forwards them to the fragment to
        // enter edit mode.
        setOnLongClickListener(R.id.item_downloaded_container, adapter);
        setOnLongClickListener(R.id.item_right_container, adapter);
    }

}
