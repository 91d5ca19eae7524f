/*
 * Gson target for the search response: a top-level data object holding a list of songs, each song
 * a set of string fields named as in the JSON. XMTask reads only song_id, song_name, artist_name,
 * artist_logo and listen_file.
 */
package com.selnevio.music.platform.xm;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class XMTrack extends BaseBean {

    public DataBean data;

    public static class DataBean extends BaseBean {
        public List<SongsBean> songs;

        public static class SongsBean extends BaseBean {
            public String album_id;
            public String album_logo;
            public String singer;
            public String album_name;
            public String song_id;
            public String song_name;
            public String artist_logo;
            public String artist_id;
            public String artist_name;
            public String listen_file;
            public String lyric;
        }
    }
}
