/*
 * Binds TrackBean search results into RecyclerView rows that show a title, a line with the
 * timestamp and author, a cover image and a download button. setTracks copies the caller's list
 * into a list the adapter owns and refreshes all rows. bindItem sends row taps and download taps
 * to the registered IOnItemClickListener. A row tap also stores its position in selectedPosition,
 * which callers read, reset or overwrite through the package-private selection methods. Rows whose
 * track PlaylistManager reports as the current song get the highlight colour.
 */
package com.selnevio.music.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.bean.TrackBean;
import com.selnevio.music.ui.play.PlaylistManager;
import com.wcc.framework.util.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter  extends RecyclerView.Adapter{

    private Context context;
    private List<TrackBean> tracks;
    /**
     * -1 means no row is selected. A row tap or updateSelection sets it, and resetSelection clears
     * it.
     */
    private int selectedPosition = -1;
    private IOnItemClickListener itemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because createItemViewHolder only ever creates this adapter's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }


    public interface IOnItemClickListener {
        void onItemClick(TrackBean track);
        void onDownloadClick(View downloadBtn, TrackBean track);
    }



    SearchResultListAdapter(Context context) {
        this.context = context;
    }

    public void setTracks(List<TrackBean> tracks) {
        if (this.tracks == null) {
            this.tracks = new ArrayList<>();
        }
        // The adapter keeps its own copy, so later changes to the caller's list do not alter the
        // rows until setTracks is called again.
        this.tracks.clear();
        this.tracks.addAll(tracks);
        this.notifyDataSetChanged();
    }

    void clearTracks() {
        // Before the first setTracks the list is still null, so this does nothing and sends no
        // refresh.
        if (this.tracks != null) {
            this.tracks.clear();
            this.notifyDataSetChanged();
        }
    }


    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_result_list_layout, parent, false));
    }

    public void bindItem(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }

        final TrackBean track =  tracks.get(position);
        if (track == null) {
            return;
        }
        // Listeners are set again on every bind, so a recycled holder reports the track it shows
        // now. The position is captured when the row is bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(track);
                }
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDownloadClick(holder.downloadButton, track);
                }
            }
        });

        holder.titleText.setText(track.getTitle());
        // Builds the second line. Timestamp "03:45" with author "Band" gives "03:45  |  Band". A
        // missing timestamp gives just "Band", and if both are empty the text is empty.
        StringBuilder authorBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(track.getTimestamp())) {
            authorBuilder.append(track.getTimestamp());
            authorBuilder.append("  |  ");
        }

        if (track.getAuthor() != null && !TextUtils.isEmpty(track.getAuthor())) {
            authorBuilder.append(track.getAuthor());
        }

        holder.authorText.setText(authorBuilder.toString());

        if (!TextUtils.isEmpty(track.getImage())) {
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(track.getImage())
                    .placeholder(R.color.default_image_color);
            // Glide scales the cover to a 40dp square, converted to pixels, so list images load at
            // thumbnail size.
            builder = builder.override(DeviceManager.dpToPx(context, 40f));
            builder.into(holder.coverImage);
        } else {
            // Setting the default explicitly replaces any cover left over on a recycled view.
            holder.coverImage.setImageResource(R.drawable.default_cover_small);
        }

        // This Song exists only so PlaylistManager can decide whether the row is the current song.
        // The -1 and empty arguments fill constructor slots that the track does not supply.
        Song song = new Song(track.getId(), track.getTitle(), -1, -1, track.getDuration(), track.getFinalUrl(), -1, "", -1, track.getAuthor());
        if  (PlaylistManager.getInstance().isCurrentSong(song)) {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.search_current_yellow));
            holder.authorText.setTextColor(context.getResources().getColor(R.color.search_current_yellow));
        } else {
            // Both branches set colours, so a recycled row that was highlighted goes back to
            // white.
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
            holder.authorText.setTextColor(context.getResources().getColor(R.color.white_99));
        }

    }

    @Override
    public int getItemCount() {
        return tracks == null ? 0 : tracks.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView coverImage;
        TextView titleText;
        TextView authorText;
        ImageView downloadButton;

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverImage = itemView.findViewById(R.id.img_cover);
            titleText = itemView.findViewById(R.id.result_item_title);
            authorText = itemView.findViewById(R.id.result_item_author);
            downloadButton = itemView.findViewById(R.id.btn_download);
        }
    }



    int getSelectedPosition() {
        return selectedPosition;
    }

    void resetSelection() {
        selectedPosition = -1;
    }

    void updateSelection(int position) {
        selectedPosition = position;
    }

    void setOnItemClickListener(IOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
