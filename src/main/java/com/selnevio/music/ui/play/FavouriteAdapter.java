/*
 * Lists favourite songs in a RecyclerView, marks the row that PlaylistManager reports as current,
 * and gives each row an overflow menu for delete and share. A row tap goes to the listener unless
 * that song is already current. Menu actions work on selectedPosition, which is set when the menu
 * opens. A confirmed delete removes the song here, posts a REMOVED FavouriteChangeEvent, then
 * tells the listener the index so the owner can update its own list and the view.
 */
package com.selnevio.music.ui.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.bean.FavouriteChangeEvent;
import com.selnevio.music.bean.FavouriteSong;
import com.selnevio.music.bean.Song;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.PopupWindowUtil;
import com.selnevio.music.util.ShareUtils;
import com.wcc.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.ViewHolder> {
    private Activity activity;
    private IOnSongClickedListener listener;
    private ArrayList<FavouriteSong> songs = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Row whose overflow menu was last opened, or -1 when none; the popup callbacks read this
     * field instead of capturing a row.
     */
    private int selectedPosition = -1;


    public interface IOnSongClickedListener {
        void onSongClicked(FavouriteSong song);
        void onSongDeleted(int position);
    }

    FavouriteAdapter(Activity activity, IOnSongClickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        bindItem(viewHolder, position);
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favourite, viewGroup, false));
    }

    public void bindItem(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final FavouriteSong song = songs.get(position);
        viewHolder.bind(song);

        // Tapping the song that is already current is ignored; only other songs reach the
        // listener.
        viewHolder.itemView.setOnClickListener(v -> {
            if (PlaylistManager.getInstance().isCurrentSong(song))
                return;
            listener.onSongClicked(song);
        });

        // The same button toggles: it closes an open menu and clears the selection, or records
        // this row and opens the menu anchored to it.
        viewHolder.moreButton.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                selectedPosition = -1;
                dismissPopupMenu();
            }
            else {
                selectedPosition = position;
                showPopupMenu(viewHolder.moreButton);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller and this adapter share one
     * list object.
     */
    void setSongs(ArrayList<FavouriteSong> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public List<FavouriteSong> getSongs() {
        return songs;
    }

    /**
     * Matching goes through List.indexOf, so it relies on the argument's equals accepting a
     * FavouriteSong entry; returns -1 for null, an empty list or no match.
     */
    public int indexOfSong(Song song) {
        if (song == null || songs == null || songs.size() == 0) {
            return -1;
        }
        else {
            return songs.indexOf(song);
        }
    }

    /**
     * Index of the song PlaylistManager reports as current, or -1 when the list is empty, nothing
     * is current, or that song is not in this list.
     */
    int getCurrentPlayingPosition() {
        if (songs == null || songs.size() == 0 || PlaylistManager.getInstance().getCurrentSong() == null) {
            return -1;
        }
        else {
            return songs.indexOf(PlaylistManager.getInstance().getCurrentSong());
        }
    }

    public boolean removeSong(FavouriteSong song) {
        return songs.remove(song);
    }

    public FavouriteSong findFavourite(Song song) {
        int index = indexOfSong(song);
        if (index >= 0) {
            return songs.get(index);
        }
        return null;
    }

    private void showPopupMenu(View anchor) {
        if (activity == null || activity.isFinishing())
            return;

        // dismissPopupMenu nulls the field, so the else branch runs only when a popup still exists
        // but is no longer showing, and shows it again under the new anchor.
        if (popupWindow == null) {
            popupWindow = PopupWindowUtil.showFavouriteMenu(anchor, new PopupWindowUtil.IOnFavouriteMenuClickListener() {
                @Override
                public void onDelete() {
                    if (selectedPosition < 0)
                        return;

                    DialogUtil.showDeleteFavouriteDialog(activity, songs.get(selectedPosition), new DialogUtil.IOnDeleteConfirmListener() {
                        @Override
                        public void onDeleteConfirmed() {
                            // The list is shortened before the event and the listener callback, so
                            // the listener receives the index the removed row used to have.
                            songs.remove(selectedPosition);
                            NotificationCenter.getInstance().post(new FavouriteChangeEvent(FavouriteChangeEvent.REMOVED));
                            if (listener != null)
                                listener.onSongDeleted(selectedPosition);
                        }
                    });
                }

                @Override
                public void onShare() {
                    // Shares the selected song's title only when a row is selected and its entry
                    // is non-null.
                    if (selectedPosition >= 0 && songs.get(selectedPosition) != null) {
                        ShareUtils.shareAppWithDescription(activity, anchor, songs.get(selectedPosition).title);
                    }
                }
            });
        }
        else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Returns true when a popup was dismissed; the field is dropped so the next open builds a new
     * popup through PopupWindowUtil.
     */
    public boolean dismissPopupMenu() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        } else {
            return false;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        ImageView playingIcon;
        ImageView moreButton;

        ViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.local_song_title);
            artistView = view.findViewById(R.id.local_artist_name);
            playingIcon = view.findViewById(R.id.iv_current_playing);
            moreButton = view.findViewById(R.id.popup_more);
        }

        /**
         * The playing icon shows only on the row PlaylistManager reports as current; other rows
         * hide it with GONE.
         */
        void bind(FavouriteSong song) {
            titleView.setText(song.title);
            artistView.setText(song.artistName);
            playingIcon.setVisibility(PlaylistManager.getInstance().isCurrentSong(song) ? View.VISIBLE : View.GONE);
        }
    }
}
