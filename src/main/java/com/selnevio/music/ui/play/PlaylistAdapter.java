/*
 * RecyclerView adapter for the playlist rows. Each row shows a song title, colored yellow and
 * marked with an icon when PlaylistManager reports it as current. Row taps and delete taps go
 * through PlaylistManager and are then reported to an optional IOnHandleListener. setItems makes
 * the adapter read the list it is given directly, not a copy.
 */
package com.selnevio.music.ui.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private Context context;
    private IOnHandleListener listener;

    /**
     * Replaced by the list passed to setItems, after which the adapter holds that list object
     * itself.
     */
    private ArrayList items = new ArrayList();

    PlaylistAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_playlist_layout, parent, false));
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        // Captured per bind, so both click listeners act on the song this row showed when it was
        // last bound.
        final Song song = (Song) items.get(position);
        holder.bind(song);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the song that is already current does nothing, and the listener is not
                // called.
                if (PlaylistManager.getInstance().isCurrentSong(song)) {
                    return;
                }
                // Rebinding all rows refreshes the highlight; the listener is then told which song
                // was chosen.
                PlaylistAdapter.this.notifyDataSetChanged();

                if (null != listener) {
                    listener.onSongSelected(song);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row disappears from items only because items is the same list the manager
                // holds, as it is when PlaylistActivity passes getPlaylist.
                PlaylistManager.getInstance().removeSong(song);
                PlaylistAdapter.this.notifyDataSetChanged();

                if (null != listener) {
                    listener.onPlaylistChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items then refers to the passed list itself, so later changes to that list show up on the
     * next notifyDataSetChanged.
     */
    void setItems(ArrayList items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    int getCurrentPosition() {
        // Returns -1 for an empty list or no current song, and indexOf also gives -1 when the
        // current song is not among the items.
        if (items == null || items.size() == 0) {
            return -1;
        }

        if (PlaylistManager.getInstance().getCurrentSong() == null) {
            return -1;
        }

        return items.indexOf(PlaylistManager.getInstance().getCurrentSong());
    }

    void setListener(IOnHandleListener listener) {
        this.listener = listener;
    }

    public interface IOnHandleListener {
        void onPlaylistChanged();

        void onSongSelected(Song song);
    }

    /**
     * bind reads PlaylistManager each time it runs, so the highlight is only as fresh as the last
     * rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView deleteButton;
        private ImageView currentIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.result_item_title);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            currentIcon = itemView.findViewById(R.id.iv_current);
        }

        void bind(Song song) {
            titleView.setText(song.title);
            titleView.setTextColor(context.getResources().getColor(
                    PlaylistManager.getInstance().isCurrentSong(song)
                            ? R.color.text_yellow : R.color.white_eb));

            currentIcon.setVisibility(PlaylistManager.getInstance().isCurrentSong(song)
                    ? View.VISIBLE : View.GONE);
        }
    }
}
