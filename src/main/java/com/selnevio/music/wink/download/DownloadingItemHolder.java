/*
 * Binds one in-progress download row: title, duration, downloaded and total size, a progress bar,
 * and a status line showing pending, speed or paused, depending on the download state. The delete
 * icon and the row container carry the DownloadInfo as tag and send clicks to the adapter, which
 * pauses, resumes, plays or deletes. In edit mode the row takes its edit state and both clickable
 * views are locked.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selnevio.music.R;
import com.selnevio.music.wink.MediaResource;
import com.wcc.framework.log.NLog;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.Utils;

public class DownloadingItemHolder extends FileViewHolder {

    private boolean editMode = false;


    DownloadingItemHolder(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private void updateSpeedAndProgress(DownloadInfo downloadInfo) {
        // Only waiting, connecting, downloading, paused and failed states change these views. Any
        // other state, completed included, leaves the speed text and progress drawable as
        // previously set. A failed download shows the same paused label and light drawable as a
        // paused one.
        switch (downloadInfo.getDownloadState()) {
            case DownloadInfo.STATE_WAIT:
            case DownloadInfo.STATE_CONNECTING:
                setColoredText(R.id.item_speed,
                        getContext().getString(R.string.download_pending), R.color.white_a3);
                setProgressDrawable(R.drawable.progress_horizontal);
                break;
            case DownloadInfo.STATE_DOWNLOADING:
                // The speed comes from the download's tracer and is formatted as a size followed
                // by "/s".
                setColoredText(R.id.item_speed,
                        Utils.formatSize(downloadInfo.getTracer().speed)
                                + "/s", R.color.white_a3);
                setProgressDrawable(R.drawable.progress_horizontal);
                break;
            case DownloadInfo.STATE_PAUSED:
            case DownloadInfo.STATE_FAILED:
                setColoredText(R.id.item_speed,
                        getContext().getString(R.string.download_paused), R.color.text_yellow);
                setProgressDrawable(R.drawable.progress_horizontal_light);
                break;
            default:
                break;
        }
    }

    @Override
    public void bind(DownloadInfo entity) {
        // Without a MediaResource the row shows no duration and the default cover.
        MediaResource resource = (MediaResource) entity.getResource();

        setItemText(R.id.item_duration, resource == null ? "" : resource.getDuration());
        NLog.v("DOWNLOADING", "DownloadedSizeInBytes : %d  , TotalSizeInBytes : %d ",
                entity.getDownloadedSizeInBytes(), entity.getTotalSizeInBytes());
        // Shown as "downloaded/total", with each part formatted by Utils.formatSize.
        setItemText(R.id.item_downloaded, Utils.formatSize(entity.getDownloadedSizeInBytes())
                + "/" + Utils.formatSize(entity.getTotalSizeInBytes()));
        setItemText(R.id.item_title, entity.getTitle());

        setProgress(entity.getDownloadProgress());

        setItemTag(R.id.item_downloading_delete, entity);
        setItemTag(R.id.item_downloading_container, entity);

        updateSpeedAndProgress(entity);

        if (resource != null && !TextUtils.isEmpty(resource.getOwner().thumbnailUrl)) {
            loadIcon(resource.getOwner().thumbnailUrl);
        } else {
            setImageResource(R.id.item_icon, R.drawable.default_cover_small);
        }

        // The edit state and the locks on the container and delete views match the adapter, which
        // ignores taps on both while editing.
        setEditState(R.id.item_downloading_enabled, editMode);
        setLockedState(R.id.item_downloading_container, editMode);
        setLockedState(R.id.item_downloading_delete, editMode);
    }

    @Override
    protected void attachListeners(ManagerAdapter adapter, int position) {
        super.attachListeners(adapter, position);

        setOnClickListener(R.id.item_downloading_container, adapter);
        setOnClickListener(R.id.item_downloading_delete, adapter);
    }
}
