/*
 * Lists local songs in a RecyclerView, marking the row PlaylistManager reports as current and
 * hiding that row's overflow menu. Other rows open a popup with like, share, rename and delete,
 * each acting on selectedPosition, the row recorded when the menu opened. Like writes straight to
 * the favourites store. Rename and delete show a dialog first and, on confirmation, report the row
 * index to the listener; delete also removes the song from this list before doing so.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnevio.music.R;
import com.selnevio.music.bean.Song;
import com.selnevio.music.db.FavouriteCache;
import com.selnevio.music.db.FavouriteUtils;
import com.selnevio.music.util.DialogUtil;
import com.selnevio.music.util.PopupWindowUtil;
import com.selnevio.music.util.ShareUtils;

import java.util.ArrayList;

/**
 * Local music adapter
 */
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.ViewHolder> {
	private Activity activity;
	private IOnSongClickedListener listener;
	private ArrayList<Song> songs = new ArrayList<>();
	private PopupWindow popupWindow;
	/**
	 * Index of the row whose menu opened last, or -1; each menu action rechecks it against the
	 * list size because the list can shrink or be replaced while the menu or a dialog is open.
	 */
	private int selectedPosition = -1;

	LocalMusicAdapter(Activity activity, IOnSongClickedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Callbacks to the screen that owns the list; the position arguments are indices in this
	 * adapter's list.
	 */
	public interface IOnSongClickedListener {
		void onSongClicked(Song song);
		void onSongDeleted(int position);
        void onSongRenamed(int position);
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
		return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_local_music, viewGroup, false));
	}

	public void bindItem(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		final Song song = songs.get(position);
		holder.bind(song);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The song that is already current is ignored, so only other songs reach the
				// listener.
				if (PlaylistManager.getInstance().isCurrentSong(song)) {
					return;
				}
				listener.onSongClicked(song);
			}
		});

		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap closes the open menu and clears the selection instead of moving it
				// to this row.
				if (popupWindow != null && popupWindow.isShowing()) {
					selectedPosition = -1;
					dismissPopupMenu();
				} else {
					selectedPosition = position;
					showPopupMenu(holder.moreButton);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return songs.size();
	}

	/**
	 * Empties the previous list, then switches to the given one, which is kept as is rather than
	 * copied.
	 */
	void setSongs(ArrayList songs) {
		this.songs.clear();
		this.songs = songs;
		notifyDataSetChanged();
	}

	public ArrayList<Song> getSongs() {
		return songs;
	}

	int getSongCount() {
		return songs.size();
	}

	/**
	 * Forgets the row whose menu was opened and closes that menu, so no menu action runs on a
	 * row that has been rebound since.
	 */
	void clearSelection() {
		selectedPosition = -1;
		dismissPopupMenu();
	}

	public int indexOfSong(Song song) {
        if (song == null || songs == null || songs.size() == 0) {
            return -1;
        } else {
            return songs.indexOf(song);
        }
	}

    int getCurrentPlayingPosition() {
        if (songs == null || songs.size() == 0 || PlaylistManager.getInstance().getCurrentSong() == null) {
            return -1;
        } else {
            return songs.indexOf(PlaylistManager.getInstance().getCurrentSong());
        }
    }

    /**
     * Returns the index the song had before removal, or -1 if it was not in the list.
     */
    public int removeSong(Song song) {
		int i = indexOfSong(song);
		songs.remove(song);
        return i;
    }

	private void showPopupMenu(View anchor) {
		if (activity == null || activity.isFinishing())
			return;

		// Because dismissPopupMenu drops the field, the else branch runs only while a popup exists
		// but is not showing.
		if (popupWindow == null) {
			popupWindow = PopupWindowUtil.showLocalMenu(anchor, new PopupWindowUtil.IOnLocalMenuClickListener() {
				@Override
				public void onLike() {
					if (selectedPosition < 0 || selectedPosition >= songs.size())
						return;

					Song s = songs.get(selectedPosition);
					// Songs whose path is already in FavouriteCache only get a toast; the rest are
					// added with no completion callback.
					if (FavouriteCache.getInstance().containsPath(s.path)) {
                        Toast.makeText(activity, R.string.favorited, Toast.LENGTH_SHORT).show();
                    }
					else {
					    FavouriteUtils.addFavourite(activity.getContentResolver(), songs.get(selectedPosition), null);
                    }
				}

				@Override
				public void onShare() {
					if (selectedPosition < 0 || selectedPosition >= songs.size())
						return;

					ShareUtils.shareAppWithDescription(activity, anchor, songs.get(selectedPosition).title);
				}

				@Override
				public void onRename() {
                    if (selectedPosition < 0 || selectedPosition >= songs.size())
                        return;

					DialogUtil.showRenameDialog(activity, songs.get(selectedPosition), new DialogUtil.IOnRenameConfirmListener() {
						@Override
						public void onRenameConfirmed(String newName) {
							// Only the index is passed on; the new name is not used in this
							// callback.
							if (listener != null)
								listener.onSongRenamed(selectedPosition);
						}
					});
                }

				@Override
				public void onDelete() {
					if (selectedPosition < 0 || selectedPosition >= songs.size())
						return;

					DialogUtil.showDeleteSongDialog(activity, songs.get(selectedPosition), new DialogUtil.IOnDeleteConfirmListener() {
						@Override
						public void onDeleteConfirmed() {
							// Checked again because the selection or the list can change while the
							// confirm dialog is open, for example through clearSelection.
							if (selectedPosition < 0 || selectedPosition >= songs.size())
								return;
							// The song leaves this list before the listener hears of it, so the
							// index passed is where the removed row was.
							songs.remove(selectedPosition);
							if (listener != null)
								listener.onSongDeleted(selectedPosition);
						}
					});
				}
			});
		} else {
			popupWindow.showAsDropDown(anchor);
		}
	}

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

		void bind(Song song) {
			titleView.setText(song.title);
			artistView.setText(song.artistName);
			playingIcon.setVisibility(PlaylistManager.getInstance().isCurrentSong(song) ? View.VISIBLE : View.GONE);
			// The menu stays hidden for the song that is playing now
			moreButton.setVisibility(PlaylistManager.getInstance().isCurrentSong(song) ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
