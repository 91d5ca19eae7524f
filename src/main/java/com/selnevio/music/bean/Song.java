/*
 * Holds one track's metadata, with static helpers that format a duration and a track number. copy
 * overwrites every field from another song, and equals compares selected fields.
 */
package com.selnevio.music.bean;

import com.selnevio.music.platform.BaseBean;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Song extends BaseBean {
    public String id;
    public String title;
    public int trackNumber;
    public int year;
    public int duration;
    public String path;
    public int albumId;
    public String albumName;
    public int artistId;
    public String artistName;
    public String image;

    public Song() {
    }

    public Song(String title, int trackNumber, int year, int duration, String path, int albumId, String albumName, int artistId, String artistName) {
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public Song(String id, String title, int trackNumber, int year, int duration, String path, int albumId, String albumName, int artistId, String artistName) {
        this.id = id;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * Prints whole minutes, then the seconds left over. For example, 185000 ms gives 3 minutes and
     * 185 - 180 = 5 seconds, so "03:05". Minutes are not wrapped into hours, so 3725000 ms gives
     * "62:05".
     */
    public static String formatDuration(int millis) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Values of 1000 or more keep only their last three digits, so 2005 becomes 5. Smaller values,
     * negatives included, are returned unchanged.
     */
    public static int formatTrack(int track) {
        if (track >= 1000) {
            track %= 1000;
        }
        return track;
    }

    /**
     * Copies every field, image included, into this object and returns this, so calls can be
     * chained.
     */
    public Song copy(Song src) {
        id = src.id;
        title = src.title;
        trackNumber = src.trackNumber;
        year = src.year;
        duration = src.duration;
        path = src.path;
        albumId = src.albumId;
        albumName = src.albumName;
        artistId = src.artistId;
        artistName = src.artistName;
        image = src.image;
        return this;
    }

    /**
     * Only fields of the other song guard against null: a null title, path, album name or artist
     * name there makes the result false, even when this song's field is also null. id is compared
     * only when the other song has one. year, albumId and image never affect the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Song) {
            Song s = (Song) obj;
            if (s.id != null) {
                return s.id.equals(this.id)
                        && s.title != null && s.title.equals(this.title)
                        && s.path != null && s.path.equals(this.path)
                        && s.albumName != null && s.albumName.equals(this.albumName)
                        && s.artistName != null && s.artistName.equals(this.artistName)
                        && s.trackNumber == this.trackNumber
                        && s.duration == this.duration
                        && s.artistId == this.artistId;
            } else {
                return s.title != null && s.title.equals(this.title)
                        && s.path != null && s.path.equals(this.path)
                        && s.albumName != null && s.albumName.equals(this.albumName)
                        && s.artistName != null && s.artistName.equals(this.artistName)
                        && s.trackNumber == this.trackNumber
                        && s.duration == this.duration
                        && s.artistId == this.artistId;
            }
        }
        return false;
    }
}
