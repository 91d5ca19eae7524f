/*
 * RecyclerView adapter that lists download resources with a single-choice check mark. setResources
 * copies the given items into the adapter's own list and refreshes every row. Each row shows the
 * resource name, or the default title when the name is empty. Tapping a row makes it the selected
 * position, rebinds the previously selected row to clear its check, shows the check on the tapped
 * row and tells the listener if one is set. The first row starts out selected.
 */
package com.selnevio.music.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.wink.MediaResource;

import java.util.ArrayList;
import java.util.List;

public class DownloadResourcesAdapter extends RecyclerView.Adapter<DownloadResourcesAdapter.ViewHolder> {

    private Context context;
    private List<MediaResource> resources;
    private String defaultTitle;

    DownloadResourcesAdapter(Context context, String defaultTitle) {
        this.context = context;
        this.defaultTitle = defaultTitle;
    }

    public void setResources(List<MediaResource> resources) {
        // The list is created on first use and refilled afterwards, so later changes to the
        // caller's list do not show up here.
        if (this.resources == null) this.resources = new ArrayList<>();
        this.resources.clear();
        this.resources.addAll(resources);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_resource_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Rows bound while the list is null or empty are left as they are.
        if (resources == null || resources.size() == 0) return;

        final MediaResource resource = resources.get(position);
        if (resource == null) return;

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the choice changes.
                if (selectedPosition == position) return;

                selectedPosition = position;
                // previousPosition still holds the old choice here; moving from row 0 to row 2
                // rebinds row 0, which then hides its check.
                notifyItemChanged(previousPosition);

                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                if (listener != null) listener.onResourceSelected(resource);
                // Saved after the change so the next tap knows which row to clear.
                previousPosition = selectedPosition;
            }
        });

        viewHolder.title.setText((!TextUtils.isEmpty(resource.name)) ? resource.name : defaultTitle);

        // Recycled views show the check only when they are bound at the selected position.
        viewHolder.checkIcon.setVisibility((selectedPosition == position) ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return (resources == null) ? 0 : resources.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView title;
        ImageView checkIcon;

        ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.title = (TextView) itemView.findViewById(R.id.item_resource_title);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.item_resource_check);
        }
    }


    /**
     * Starts at 0, so the first row shows the check before any tap, without the listener being
     * called.
     */
    private int selectedPosition = 0;
    private int previousPosition = selectedPosition;
    private IOnResourceSelectedListener listener;

    void setOnResourceSelectedListener(IOnResourceSelectedListener listener) {
        this.listener = listener;
    }

    public interface IOnResourceSelectedListener {
        void onResourceSelected(MediaResource resource);
    }

}
