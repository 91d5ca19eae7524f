package com.selnevio.music.wink.download;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of download rows. The adapter itself hears the rows' clicks and long clicks, which the
 * holders wire to it in attachListeners.
 */
public abstract class ManagerAdapter extends RecyclerView.Adapter<FileViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
}
