/*
 * Row that holds no task data of its own: bind leaves it as laid out, and its only wiring is the
 * adapter's click listener on item_more.
 */
package com.selnevio.music.wink.download;

import android.content.Context;
import android.view.View;

import com.selnevio.music.R;
import com.wcc.wink.request.DownloadInfo;

/**
 * The "more" row that stands for the downloading tasks past the fourth; tapping it shows them all.
 */
public class DownloadingMoreItemHolder extends FileViewHolder {

    DownloadingMoreItemHolder(Context context, View rootView) {
        super(context, rootView);
    }

    /**
     * The row's task (the fifth) shows once the list is expanded.
     */
    @Override
    public void bind(DownloadInfo info) {
    }

    @Override
    protected void attachListeners(ManagerAdapter adapter, int position) {
        // No long-click listener is set, so long presses do nothing on this row.
        setOnClickListener(R.id.item_more, adapter);
    }
}
