/*
 * Song with an extra long _id that is kept apart from the inherited String id. It can be built
 * from single fields, or from an existing Song. getSong turns it back into a plain Song.
 */
package com.selnevio.music.bean;

public class FavouriteSong extends Song {
    public long _id;

    public FavouriteSong(long id, String title, int trackNumber, int year, int duration,
                         String path, int albumId, String albumName, int artistId,
                         String artistName) {
        // This constructor leaves the inherited String id null.
        super(title, trackNumber, year, duration, path, albumId, albumName, artistId, artistName);
        this._id = id;
    }

    public FavouriteSong(long _id, String id, String title, int trackNumber, int year, int duration,
                         String data, int albumId, String album, int artistId, String artist) {
        super(id, title, trackNumber, year, duration, data, albumId, album, artistId, artist);
        this._id = _id;
    }

    public FavouriteSong(long id, Song song) {
        super(song.id, song.title, song.trackNumber, song.year, song.duration, song.path, song.albumId, song.albumName, song.artistId, song.artistName);
        this._id = id;
    }

    public Song getSong() {
        // The result has no _id and no image, because image is not passed on.
        return new Song(id, title, trackNumber, year, duration, path, albumId, albumName, artistId, artistName);
    }
}
