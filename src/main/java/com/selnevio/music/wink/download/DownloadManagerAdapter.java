/*
 * Feeds a RecyclerView from two lists, active downloads and finished downloads, laid out as one
 * flat sequence: the visible downloading rows first, then the downloaded rows. Only the first five
 * downloading rows are shown until the "more" row is tapped. getItemViewType, getItemCount and
 * getItem all derive positions from getDownloadingVisibleCount, so they agree on which row is
 * which. Taps and long presses from every row arrive here, where they pause, resume, delete or
 * play downloads, or change the selection kept statically in FileViewHolder and announce it with
 * EditChangeEvent. While attached, the adapter listens for WinkEvent state and progress updates
 * and redraws the matching downloading row.
 */
package com.selnevio.music.wink.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.analytics.AnalyticsUtils;
import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.bean.Song;
import com.selnevio.music.ui.play.PlaylistManager;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.MediaUtil;
import com.selnevio.music.wink.EditChangeEvent;
import com.selnevio.music.wink.FileDataSource;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.support.WinkEvent;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;
import com.wcc.framework.util.CollectionUtils;
import com.wcc.wink.Wink;
import com.wcc.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadManagerAdapter extends ManagerAdapter {

    /**
     * View type values double as indexes into layoutIds, so each constant must match the position
     * of its layout in that array.
     */
    private static final int VIEW_TYPE_DOWNLOADING_GROUP = 1;
    private static final int VIEW_TYPE_DOWNLOADING_ITEM = 2;
    private static final int VIEW_TYPE_DOWNLOADING_MORE = 3;
    private static final int VIEW_TYPE_DOWNLOADED_GROUP = 4;
    private static final int VIEW_TYPE_DOWNLOADED_ITEM = 5;
    private static final int VIEW_TYPE_LAST = 5;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Both lists belong to the adapter and are only cleared and refilled, never replaced, so the
     * references stored in itemsByType stay valid.
     */
    private final List<DownloadInfo> downloadingItems;
    private final List<DownloadInfo> downloadedItems;

    /**
     * Maps TYPE_DOWNLOADING and TYPE_DOWNLOADED to the live lists, so getCountByType reports full
     * sizes, including downloading items hidden behind the "more" row.
     */
    private SparseArray<List<DownloadInfo>> itemsByType;

    private View.OnLongClickListener longClickListener;

    public static final int TYPE_DOWNLOADING = 0;
    public static final int TYPE_DOWNLOADED = 1;

    /**
     * Indexed directly by view type, so the layout for type 3 is the fourth entry; the order must
     * track the VIEW_TYPE constants.
     */
    private int[] layoutIds = {
            R.layout.item_no_content,
            R.layout.item_group_downloading,
            R.layout.item_video_downloading,
            R.layout.item_group_downloading_more,
            R.layout.item_group_downloaded,
            R.layout.item_video_downloaded,
    };

    public DownloadManagerAdapter(Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.longClickListener = longClickListener;
        this.inflater = LayoutInflater.from(context);

        downloadedItems = new ArrayList<>();
        downloadingItems = new ArrayList<>();

        itemsByType = new SparseArray<>();
        itemsByType.put(TYPE_DOWNLOADING, downloadingItems);
        itemsByType.put(TYPE_DOWNLOADED, downloadedItems);
    }

    /**
     * Returns the full list size for the type, not the number of rows on screen.
     */
    public int getCountByType(int type) {
        return CollectionUtils.size(itemsByType.get(type));
    }

    /**
     * Copies the items into the adapter's own list; when CollectionUtils reports the input empty,
     * the list is just left cleared. No refresh is triggered, so callers must notify the adapter
     * themselves.
     */
    public void setDownloadingItems(Collection<DownloadInfo> items) {
        downloadingItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadingItems.addAll(items);
        }
    }

    public void setDownloadedItems(Collection<DownloadInfo> items) {
        downloadedItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadedItems.addAll(items);
        }
    }

    /**
     * A view type past the end of the table yields 0, which onCreateViewHolder would then pass to
     * inflate as the layout id.
     */
    protected int getLayoutId(int viewType) {
        if (viewType < layoutIds.length) {
            return layoutIds[viewType];
        }
        return 0;
    }

    private boolean editMode;

    private boolean allSelected;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The flag changes at once, but the refresh is posted through a Handler created on the calling
     * thread, so rows redraw on a later pass of that thread's Looper. The calling thread must
     * therefore have a Looper.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Downloading rows come first, so their adapter positions equal their list indexes. Rows
     * hidden behind the "more" row are skipped, and the info is passed as a payload to the single
     * row that changed.
     */
    private void refreshDownloadingItem(DownloadInfo info) {
        int indexOfDownloading = downloadingItems.indexOf(info);
        if (indexOfDownloading == -1) {
            // not found
            return;
        }
        if (indexOfDownloading < getDownloadingVisibleCount()) {
            notifyItemChanged(indexOfDownloading, info);
        }
    }

    /**
     * Same as refreshDownloadingItem, except that completed downloads are ignored, so a late
     * progress event does not redraw a finished item's row.
     */
    private void refreshIfInProgress(DownloadInfo info) {
        int indexOfDownloading = downloadingItems.indexOf(info);
        // state 5: download finished
        if (info.getDownloadState() == DownloadInfo.STATE_COMPLETED) {
            return;
        }
        if (indexOfDownloading == -1) {
            // not found
            return;
        }
        if (indexOfDownloading < getDownloadingVisibleCount()) {
            notifyItemChanged(indexOfDownloading, info);
        }
    }

    @Override
    public FileViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        int layoutId = getLayoutId(viewType);
        View layout = inflater.inflate(layoutId, viewGroup, false);
        if (layout == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }

        // Only the downloaded group header holder receives this adapter; the other holders get the
        // context and view alone.
        if (viewType == VIEW_TYPE_DOWNLOADING_GROUP) {
            return new DownloadingGroupHolder(context, layout);
        } else if (viewType == VIEW_TYPE_DOWNLOADING_ITEM) {
            return new DownloadingItemHolder(context, layout);
        } else if (viewType == VIEW_TYPE_DOWNLOADING_MORE) {
            return new DownloadingMoreItemHolder(context, layout);
        } else if (viewType == VIEW_TYPE_DOWNLOADED_GROUP) {
            return new DownloadGroupHolder(context, layout, this);
        } else if (viewType == VIEW_TYPE_DOWNLOADED_ITEM) {
            return new DownloadedItemHolder(context, layout);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Edit mode and whether any downloads are in progress are pushed into the holder before
        // bind, because holders read them while binding. attachListeners gets the position after
        // bind.
        DownloadInfo info = getItem(position);
        holder.setEditMode(editMode);
        holder.setHasDownloadingItems(downloadingItems != null && downloadingItems.size() > 0);
        holder.bind(info);
        holder.attachListeners(this, position);
    }

    protected View getSectionView(int position) {
        return null;
    }

    /**
     * Positions below the visible downloading count map to downloadingItems, and later ones are
     * offset by that count. Example: with 7 downloading, collapsed, the visible count is 5, so
     * position 6 returns downloadedItems.get(1). The "more" row at position 4 still maps to
     * downloadingItems.get(4).
     */
    public DownloadInfo getItem(int position) {
        int downloadingVisibleCount = getDownloadingVisibleCount();
        if (position < downloadingVisibleCount) {
            return downloadingItems.get(position);
        }
        return downloadedItems.get(position - downloadingVisibleCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The subscription lasts only while attached and is paired with the unsubscribe in
        // onDetachedFromRecyclerView, so events stop reaching a detached adapter.
        super.onAttachedToRecyclerView(recyclerView);
        NotificationCenter.getInstance().subscribe(WinkEvent.class, winkEventSubscriber);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, winkEventSubscriber);
    }

    @Override
    public int getItemCount() {
        // When collapsed, only five downloading rows are counted, and the fifth of them is the
        // "more" row. Example: 7 downloading and 3 downloaded give 8 rows.
        if (shouldShowMore()) {
            return 5 + downloadedItems.size();
        }
        return downloadedItems.size() + downloadingItems.size();
    }

    /**
     * Caps downloading rows at five until moreExpanded is set. Example: 7 items give 5 collapsed
     * and 7 expanded, while 3 items always give 3.
     */
    private int getDownloadingVisibleCount() {
        int size = downloadingItems.size();
        if (size > 5) {
            if (moreExpanded) {
                return size;
            }
            return 5;
        }
        return size;
    }

    /**
     * True only while more than five downloads exist and the list is still collapsed.
     */
    private boolean shouldShowMore() {
        if (downloadingItems.size() > 5) {
            return !moreExpanded;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // The first downloading row is the group header, the last visible one becomes the "more"
        // row when collapsed, and the first downloaded row is the downloaded group header. Example
        // with 7 downloading, collapsed: 0 is the header, 1 to 3 are items, 4 is "more", 5 is the
        // downloaded header and 6 onward are downloaded items. With nothing downloading the
        // visible count is 0, so position 0 is the downloaded header.
        int downloadingSize = getDownloadingVisibleCount();
        if (position < downloadingSize - 1) {
            return position == 0 ? VIEW_TYPE_DOWNLOADING_GROUP : VIEW_TYPE_DOWNLOADING_ITEM;
        }
        if (position == downloadingSize - 1) {
            if (shouldShowMore()) {
                return VIEW_TYPE_DOWNLOADING_MORE;
            } else {
                return position == 0 ? VIEW_TYPE_DOWNLOADING_GROUP : VIEW_TYPE_DOWNLOADING_ITEM;
            }
        }
        return position == downloadingSize ? VIEW_TYPE_DOWNLOADED_GROUP : VIEW_TYPE_DOWNLOADED_ITEM;
    }

    //--------------------------------------------------------------------------------
    // ------------------------------ CLICK --------------------------------------------
    //--------------------------------------------------------------------------------

    @Override
    public void onClick(final View v) {
        // Row views reaching here carry their DownloadInfo as the tag, set by the holders during
        // bind; a view without a tag gives null.
        final DownloadInfo info = (DownloadInfo) v.getTag();
        if (v.getId() == R.id.item_downloaded_container) {
            Bundle params = new Bundle();
            params.putString("event_key", "download_item_click");
            AnalyticsUtils.logEvent("common_id", params);
            playDownloaded(info);
        } else if (v.getId() == R.id.item_right_container) {
            if (editMode) {
                if (info != null) {
                    // modify selected items
                    FileViewHolder.toggleSelected(info.getKey());
                }
                // The checkbox sits inside the tapped container, so its state is flipped by hand
                // to match the toggled selection.
                CheckBox checkBox = v.findViewById(R.id.item_delete_check);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }

                notifyEditChanged();
                updateSelectAllState();
            }
        } else if (v.getId() == R.id.item_downloading_container) {
            // Outside edit mode, a tap on a downloading row resumes, pauses or plays it, depending
            // on its state.
            if (!editMode) {
                handleDownloadingAction(v, info);
            }
        } else if (v.getId() == R.id.item_downloading_delete) {
            if (editMode) return;
            // The context is cast to Activity for the dialog, so the adapter must be built with an
            // Activity. The dialog is skipped once that Activity is finishing or destroyed.
            if (context == null ||
                    ((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return;
            }
            DialogUtil.showDeleteDialog((Activity) context, new DialogUtil.IOnDeleteConfirmListener() {
                @Override
                public void onDeleteConfirmed() {
                    deleteDownloadItem(info);
                }
            });
        } else if (v.getId() == R.id.item_delete_check && info != null) {
            FileViewHolder.toggleSelected(info.getKey());
            notifyEditChanged();
            updateSelectAllState();

        } else if (v.getId() == R.id.item_delete_all) {
            toggleSelectAll();

            // The change is announced first so the fragment's delete button updates; then every
            // row rebinds to show the new checks.
            notifyEditChanged();
            notifyDataSetChanged();

        } else if (v.getId() == R.id.item_more) {
            // Nothing in this class sets moreExpanded back to false, so once expanded, the full
            // downloading list stays visible for this adapter's lifetime.
            moreExpanded = true;
            notifyDataSetChanged();
        }
    }

    /**
     * The item leaves the local list before its record is deleted, and all rows then rebind so
     * positions match the shorter list.
     */
    private void deleteDownloadItem(DownloadInfo info) {
        if (info == null) {
            return;
        }
        downloadingItems.remove(info);

        FileDataSource.getInstance().deleteDownloading(info.getKey());
        notifyDataSetChanged();
    }

    private void toggleSelectAll() {
        // Selects every downloaded item when fewer keys are selected than there are downloaded
        // items; otherwise clears the selection. Example: with 3 downloaded and 1 selected, all 3
        // become selected; with 3 selected, none remain.
        allSelected = downloadedItems.size() > FileViewHolder.selectedItems.size();
        if (allSelected) {
            for (DownloadInfo info : downloadedItems) {
                FileViewHolder.setSelected(info.getKey(), true);
            }
        } else {
            FileViewHolder.clearSelected();
        }
    }

    private void notifyEditChanged() {
        NotificationCenter.getInstance().post(new EditChangeEvent());
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    private void updateSelectAllState() {
        // Compares counts only, so with no downloaded items and nothing selected, the state reads
        // as all selected.
        allSelected = downloadedItems.size() == FileViewHolder.selectedItems.size();
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // The fragment's listener runs first; its version enters edit mode and selects the pressed
        // row. The direct assignment below covers an adapter built without a listener.
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
        }
        if (!editMode) {
            editMode = true;
        }
        notifyEditChanged();
        notifyDataSetChanged();
        // Consumed, so releasing the long press does not also count as a tap.
        return true;
    }

    /**
     * Only a successful resume (error code 0) posts a WinkEvent for the item; failures post
     * nothing here.
     */
    private WinkResumeCallback resumeCallback = new WinkResumeCallback() {
        @Override
        public void onResult(DownloadInfo info, int errorCode) {
            if (errorCode == 0) {
                NotificationCenter.getInstance().post(WinkEvent.create(info, null));
            }
        }
    };

    /**
     * State changes redraw any visible downloading row, and progress updates do the same except
     * for completed items. Other event types are ignored.
     */
    private Subscriber<WinkEvent> winkEventSubscriber = new Subscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent winkEvent) {
            if (winkEvent.type == WinkEvent.TYPE_STATE) {
                refreshDownloadingItem(winkEvent.info);
            } else if (winkEvent.type == WinkEvent.TYPE_PROGRESS) {
                refreshIfInProgress(winkEvent.info);
            }
        }
    };


    /**
     * Set only by a tap on the "more" row; read by getDownloadingVisibleCount and shouldShowMore.
     */
    private boolean moreExpanded = false;


    /**
     * Reused across plays: cleared each time, then handed to PlaylistManager.
     */
    private List<Song> playlist;

    /**
     * Only downloads with a MediaResource are played. An item missing from the downloaded list,
     * such as a completed row still in the downloading list, goes to MediaUtil.openFile with an
     * audio MIME type. If that throws, a toast is shown and the record is removed from
     * FileDataSource.
     */
    private void playDownloaded(DownloadInfo info) {
        if (info == null || !info.fromResource(MediaResource.class)) {
            return;
        }
        int indexOf = downloadedItems.indexOf(info);
        if (indexOf < 0) {
            try {
                String filePath = info.getLocalFilePath();

                MediaUtil.openFile(context, filePath, "audio/*");
            } catch (Exception ex) {
                NLog.printStackTrace(ex);
                Toast.makeText(GlobalContext.getInstance().getContext(), R.string.play_local_error, Toast.LENGTH_SHORT).show();

                // possible error here, force delete
                FileDataSource.getInstance().remove(info);
            }
            return;
        }
        // The playlist is rebuilt from the current downloaded list on every play. Items without a
        // resource are left out, so the tapped item's index is taken in the playlist.
        if (playlist == null) {
            playlist = new ArrayList<>();
        }

        playlist.clear();
        // Example: for a downloaded list [A without resource, B, C], a tap on C starts with
        // indexOf 2, builds the playlist [B, C], and ends with indexOf 1.
        for (DownloadInfo item : downloadedItems) {
            MediaResource resource = (MediaResource) item.getResource();
            if (resource == null) continue;
            if (item.equals(info)) indexOf = playlist.size();

            Song song = new Song(item.getKey(), item.getTitle(), -1, -1,
                    resource.getDurationSeconds(),
                    item.getLocalFilePath(), -1, "", -1, "");
            song.image = resource.getOwner().thumbnailUrl;

            playlist.add(song);
        }

        PlaylistManager.getInstance().setVideoMode();
        PlaylistManager.getInstance().replacePlaylist(playlist);
        // The event is sent only after the tapped song has been made current in the new playlist.
        PlaylistManager.getInstance().setCurrentSong(playlist.get(indexOf));

        NotificationCenter.getInstance().publish("event_switch_current_playing_by_hand", null);
    }

    /**
     * Waiting, paused and failed downloads resume, reporting through resumeCallback. Connecting or
     * running ones are paused by key, and completed ones play. Any other state does nothing.
     */
    private void handleDownloadingAction(View view, DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        switch (downloadInfo.getDownloadState()) {
            case DownloadInfo.STATE_WAIT:
            case DownloadInfo.STATE_PAUSED:
            case DownloadInfo.STATE_FAILED:
                DownloadHelper.resume(context, downloadInfo, resumeCallback);
                break;
            case DownloadInfo.STATE_CONNECTING:
            case DownloadInfo.STATE_DOWNLOADING:
                Wink.getInstance().pause(downloadInfo.getKey());
                break;
            case DownloadInfo.STATE_COMPLETED:
                playDownloaded(downloadInfo);
                break;
            default:
                break;
        }
    }


}
