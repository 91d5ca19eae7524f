/*
 * Holds the playback queue and the current song in static fields, reached through the single
 * instance from getInstance. Every method is synchronized on that instance, so calls through it
 * are serialized. getPlaylist, however, returns the live list, which the playlist screen and its
 * adapter read outside the lock. Alongside the queue it tracks a selected song, a current Video
 * built by prepareVideo, and a mode that setPlaylistMode and setVideoMode switch; setVideoMode
 * also drops the current Video.
 */
package com.selnevio.music.ui.play;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selnevio.music.bean.Song;
import com.selnevio.music.util.DateUtils;
import com.selnevio.music.wink.MediaResource;
import com.selnevio.music.wink.MimeTypes;
import com.selnevio.music.wink.Video;
import com.selnevio.music.wink.VideoQuality;
import com.selnevio.music.wink.VideoSource;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {

    public static final int MODE_PLAYLIST = 0;
    public static final int MODE_VIDEO = 1;

    private static List<Song> playlist = new ArrayList<>();
    private static Song selectedSong = null;
    private static Song currentSong = null;
    private static Video currentVideo = null;

    // current mode: 0 playlist song 1 video
    private static int playMode = MODE_PLAYLIST;

    private static PlaylistManager instance = new PlaylistManager();

    private PlaylistManager(){}

    public static PlaylistManager getInstance() {
        return instance;
    }

    /**
     * To avoid exceptions due to concurrent modification of the playlist,
     * all the methods associated with modifying the playlist are
     * synchronized.
     */

    public synchronized void addSong(Song song) {
        if ( playlist == null ) {
            playlist = new ArrayList<>();
        }
        // Duplicates are allowed; removeSong and indexOf then act on the first equal entry.
        playlist.add( song);
    }

    public synchronized void addSongs(List<Song> list) {
        if ( playlist == null ) {
            playlist = new ArrayList<>();
        }
        playlist.addAll( list);
    }

    public synchronized void removeSong(Song song) {
        if (playlist == null) {
            return;
        }
        playlist.remove(song);
    }

    public synchronized void clearPlaylist() {
        if (playlist == null) {
            return;
        }
        playlist.clear();
    }

    /**
     * Empties and refills the same list object, so anyone holding the list from getPlaylist sees
     * the new contents.
     */
    public synchronized void replacePlaylist(List<Song> list) {
        if ( playlist == null ) {
            playlist = new ArrayList<>();
        }
        playlist.clear();
        playlist.addAll( list);
    }

    public synchronized List<Song> getPlaylist() {
        if ( playlist == null ) {
            playlist = new ArrayList<>();
        }
        return playlist;
    }

    public synchronized void setCurrentSong(Song song) {
        currentSong = song;
    }

    /**
     * Always makes the song current, but replaces currentVideo only when withPlayableLink is true;
     * otherwise the earlier Video stays.
     */
    public synchronized void prepareVideo(Song song, boolean withPlayableLink, VideoSource source) {
        currentSong = song;
        if (withPlayableLink) {
            currentVideo = new Video(source);
            currentVideo.vid = song.id;
            currentVideo.title = song.title;
            currentVideo.thumbnailUrl = song.image;
            currentVideo.durationSeconds = song.duration;
            currentVideo.duration = DateUtils.formatDuration(currentVideo.durationSeconds);

            // The song path serves as both the resource info URL and the watch link.
            currentVideo.resInfoUrl = song.path;
            currentVideo.watchLink = currentVideo.resInfoUrl;

            MediaResource mediaResource = new MediaResource(currentVideo);

            mediaResource.name = currentVideo.title;
            mediaResource.url = currentVideo.resInfoUrl;
            String ext = MimeTypeMap.getFileExtensionFromUrl(mediaResource.url);
            // A URL without a recognizable extension is treated as mp3.
            ext = TextUtils.isEmpty(ext) ? "mp3" : ext;
            mediaResource.ext = ext;

            // MimeTypes is tried first, and the platform MimeTypeMap only when that gives a null
            // or empty result.
            String mimeType = MimeTypes.getMimeType(ext);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mediaResource.ext);
            }

            mediaResource.setMimeType(mimeType);
            mediaResource.quality = VideoQuality.auto;

            currentVideo.addResource(mediaResource);
        }
    }

    public synchronized Song getCurrentSong() {
        return currentSong;
    }

    public synchronized Video getCurrentVideo() {
        return currentVideo;
    }

    public synchronized Song getSelectedSong() {
        return selectedSong;
    }

    public synchronized void setSelectedSong(Song song) {
        selectedSong = song;
    }

    /**
     * Any negative position wraps to the last song, and any position at or past the end wraps to
     * the first. With 4 songs, -1 gives index 3 and 4 gives index 0. An empty list leaves the
     * current song unchanged.
     */
    public synchronized void selectSongAt(int position) {
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        if (position < 0) {
            position = playlist.size() - 1;
        } else if (position >= playlist.size()) {
            position = 0;
        }
        currentSong = playlist.get(position);
    }

    public synchronized int getCurrentIndex() {
        if (playlist == null || playlist.size() == 0 || currentSong == null) {
            return -1;
        }

        // A current song missing from the playlist reports index 0, not -1.
        return playlist.contains(currentSong) ? playlist.indexOf(currentSong) : 0;
    }

    // switch playing mode;
    public synchronized void setPlaylistMode() {
        if (playMode != MODE_PLAYLIST) {
            playMode = MODE_PLAYLIST;
        }
    }

    public synchronized void setVideoMode() {
        if (playMode != MODE_VIDEO) {
            playMode = MODE_VIDEO;
        }

        if (currentVideo != null) {
            currentVideo = null;
        }
    }

    public synchronized boolean isPlaylistMode() {
        return playMode == MODE_PLAYLIST;
    }

    public synchronized boolean isCurrentSong(Song song) {
        // Uses equals, so a different Song object equal to the current one also counts as current.
        return getCurrentSong() != null && getCurrentSong().equals(song);
    }

    /**
     * Removes the current song and makes the one before it current. It returns false when the list
     * was already empty, keeping the current song, or when it becomes empty, clearing the current
     * song.
     */
    public synchronized boolean removeCurrentSong() {
        if (playlist == null || playlist.size() <= 0) {
            return false;
        }

        int index = playlist.indexOf(currentSong);
        playlist.remove(currentSong);
        if (playlist.size() == 0) {
            currentSong = null;
            return false;
        }

        // With [A, B, C] and B current, the list becomes [A, C] and A is current. With A current,
        // the index drops to -1 and wraps to the last song, C. If the current song is not in the
        // list, nothing is removed and the last song becomes current.
        index = index - 1;
        if (index < 0) {
            index = playlist.size() - 1;
        } else {
            index = index < playlist.size() ? index : 0;
        }
        currentSong = playlist.get(index);
        return true;
    }

}
