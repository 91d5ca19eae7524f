/*
 * Hosts the download list screen: it builds a DownloadManagerAdapter with itself as the long-click
 * listener, fills it from FileDataSource, and reloads everything whenever a FileChangeEvent
 * arrives. A long press enters edit mode and shows the delete bar. EditChangeEvent posts from the
 * adapter keep the delete button's count in step with the static selection in FileViewHolder.
 * Deleting asks for confirmation, removes each selected key from FileDataSource, then leaves edit
 * mode and clears the selection. Both subscriptions are made in onCreateView and dropped in
 * onDestroyView, and a banner ad is requested when enabled and added only once it loads.
 */
package com.selnevio.music.wink.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.ad.ADStat;
import com.selnevio.music.ad.AdManager;
import com.selnevio.music.base.BaseFragment;
import com.selnevio.music.ui.MainActivity;
import com.selnevio.music.util.AndroidUtil;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.StatusBarUtil;
import com.selnevio.music.wink.EditChangeEvent;
import com.selnevio.music.wink.FileChangeEvent;
import com.selnevio.music.wink.FileDataSource;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wcc.framework.log.NLog;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.Subscriber;
import com.wcc.framework.util.CollectionUtils;
import com.wcc.wink.request.DownloadInfo;

import java.util.List;

public class DownloadManagerFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener, Subscriber<FileChangeEvent> {
    private static final String TAG = "DownloadManagerFragment";


    private View rootView;
    private DownloadManagerAdapter adapter;
    private RecyclerView recyclerView;

    private TextView deleteButton;
    private RelativeLayout deleteLayout;
    private RelativeLayout noContentLayout;

    private FrameLayout adLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download_manager, container, false);
        StatusBarUtil.fitStatusBar(activity, rootView.findViewById(R.id.custom_toolbar));
        // initToolbar must run before initRecyclerView, which uses the recyclerView it looks up.
        // Both must precede loadData, which needs the adapter and noContentLayout.
        initToolbar();
        initRecyclerView();

        loadData();

        loadAd();
        NotificationCenter.getInstance().subscribe(EditChangeEvent.class, editChangeSubscriber);
        NotificationCenter.getInstance().subscribe(FileChangeEvent.class, this);
        return rootView;
    }

    /**
     * Looks up every view the fragment keeps, not just the toolbar, so later methods depend on it
     * having run first.
     */
    private void initToolbar() {
        TextView toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        ImageView left = (ImageView) rootView.findViewById(R.id.toolbar_left);
        View right = rootView.findViewById(R.id.toolbar_right);
        right.setVisibility(View.GONE);
        left.setImageResource(R.drawable.ic_back);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbarTitle.setText(getString(R.string.downloads));

        deleteButton = (TextView) rootView.findViewById(R.id.delete_btn);
        deleteLayout = (RelativeLayout) rootView.findViewById(R.id.delete_layout);
        noContentLayout = (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        noContentLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        rootView.findViewById(R.id.delete_btn).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);

        adLayout = (FrameLayout) rootView.findViewById(R.id.ad_layout);
    }

    private void initRecyclerView() {
        adapter = new DownloadManagerAdapter(activity, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The empty placeholder appears only when both lists are empty. Both lists are copied into the
     * adapter and every row rebinds, so each FileChangeEvent costs a full reload.
     */
    private void loadData() {
        List<DownloadInfo> allDownloadingItems = FileDataSource.getInstance().getDownloadingList();
        List<DownloadInfo> allDownloadedItems = FileDataSource.getInstance().getDownloadedList();
        if (CollectionUtils.isEmpty(allDownloadingItems)
                && CollectionUtils.isEmpty(allDownloadedItems)) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.GONE);
        }
        adapter.setDownloadingItems(allDownloadingItems);
        adapter.setDownloadedItems(allDownloadedItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * The banner is requested at once but placed in adLayout only when it loads, replacing
     * anything already there. Each listener callback logs one stat event under the same
     * "download_manager" label.
     */
    private void loadAd() {
        if (!AdManager.getInstance().isAdEnabled(1)) {
            return;
        }
        if (activity == null) {
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        final AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        ADStat.logAdStat("download_manager", "request");

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ADStat.logAdStat("download_manager", "fail");
            }

            @Override
            public void onAdLoaded() {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    ADStat.logAdStat("download_manager", "show");
                }
            }

            @Override
            public void onAdOpened() {
                ADStat.logAdStat("download_manager", "open");
            }

            @Override
            public void onAdClicked() {
                ADStat.logAdStat("download_manager", "click");
            }

            @Override
            public void onAdLeftApplication() {
                ADStat.logAdStat("download_manager", "left");
            }

            @Override
            public void onAdClosed() {
                ADStat.logAdStat("download_manager", "closed");
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        if (isEditMode()) {
            return false;
        }

        setEditMode(true);
        selectItemByView(v);
        return false;
    }

    /**
     * In edit mode, back only leaves edit mode and drops the selection; a second back, outside
     * edit mode, navigates away.
     */
    public void handleBack() {
        if (isEditMode()) {
            setEditMode(false);
            FileViewHolder.clearSelected();
        } else {
            goBack();
        }
    }

    /**
     * Navigation goes through NotificationCenter: a layout switch event carrying
     * MainActivity.SWITCH_LAST_FRAGMENT is published for whichever subscriber handles it.
     */
    private void goBack() {
        NotificationCenter.getInstance().publish("event_main_layout_switch", MainActivity.SWITCH_LAST_FRAGMENT);
    }

    public boolean isEditMode() {
        // Reports false before the adapter exists.
        return adapter == null ? false : adapter.isEditMode();
    }

    /**
     * Edit mode itself lives in the adapter; this method also shows or hides the delete bar, so
     * deleteLayout must already be set by initToolbar.
     */
    private void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
        deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Only views tagged with a DownloadInfo select anything; downloaded rows tag their container
     * and right-hand area.
     */
    private void selectItemByView(View v) {
        if (v.getTag() != null && v.getTag() instanceof DownloadInfo) {
            DownloadInfo info = (DownloadInfo) v.getTag();
            markForDelete(info);
        }
    }

    /**
     * Sets the key selected rather than toggling it, so pressing the same row again keeps it
     * selected.
     */
    protected void markForDelete(DownloadInfo info) {
        FileViewHolder.setSelected(info.getKey(), true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                exitEditMode();
                break;
            case R.id.delete_btn:
                deleteSelected();
                break;
        }
    }

    public void deleteSelected() {
        if (isEditMode()) {
            // Passes the size of the static selection; with nothing selected, confirmDelete shows
            // no dialog.
            confirmDelete(FileViewHolder.selectedItems.size());
        }
    }

    public void exitEditMode() {
        if (isEditMode()) {
            setEditMode(false);
            FileViewHolder.clearSelected();
        }
    }

    @Override
    public void onDestroyView() {
        // FileViewHolder keeps the selection statically, so it is cleared here, keeping it from
        // carrying over to the next view of this screen.
        setEditMode(false);
        FileViewHolder.clearSelected();
        NotificationCenter.getInstance().unsubscribe(EditChangeEvent.class, editChangeSubscriber);
        NotificationCenter.getInstance().unsubscribe(FileChangeEvent.class, this);
        super.onDestroyView();
    }

    /**
     * Example: if the string were "Delete" and 3 items were selected, the text would become
     * "Delete (3)", with the span from index 7 to 10, the "(3)", colored with the given color
     * value.
     */
    private void updateDeleteButton() {
        int n = FileViewHolder.selectedItems.size();
        String text = getString(R.string.files_delete);
        if (n > 0) {
            String desc = text + " (" + n + ")";
            deleteButton.setEnabled(true);
            deleteButton.setText(AndroidUtil.colorText(desc,
                    desc.indexOf("("), desc.length(), -7887));
            deleteLayout.setSelected(true);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setText(text);
            deleteLayout.setSelected(false);
        }
    }

    private Subscriber<EditChangeEvent> editChangeSubscriber = new Subscriber<EditChangeEvent>() {
        @Override
        public void onEvent(EditChangeEvent editChangeEvent) {
            updateDeleteButton();
        }
    };

    /**
     * performDelete reads the selection, so it must run before clearSelected empties it; in the
     * reverse order nothing would be deleted.
     */
    private void confirmDelete(final int n) {
        if (n == 0) {
            return;
        }

        DialogUtil.showDeleteDialog(activity, new DialogUtil.IOnDeleteConfirmListener() {
            @Override
            public void onDeleteConfirmed() {
                performDelete();
                setEditMode(false);
                FileViewHolder.clearSelected();
            }
        });
    }

    /**
     * This only notifies; the adapter's lists are replaced in loadData.
     */
    public void performDelete() {
        NLog.d(TAG, "delete download size: %d", FileViewHolder.selectedItems.size());
        // Each selected key is deleted from FileDataSource in turn; clearing the selection is left
        // to the caller.
        for (String key : FileViewHolder.selectedItems.keySet()) {
            FileDataSource.getInstance().deleteDownloaded(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(FileChangeEvent fileChangeEvent) {
        loadData();
    }

}
