/*
 * Gson model of the Qian search response, nested as result.song_info.song_list. QianSearch reads
 * only the id, title, author, pic_small and file_duration of each entry.
 */
package com.selnevio.music.platform.qian;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class QianTrack extends BaseBean {
    public static class DataBean extends BaseBean {
        public static class SongsBean extends BaseBean {
            public static class SongInfo extends BaseBean {
                public String album_id;
                public String album_title;
                public String artist_id;
                public String author;
                /**
                 * Kept as a string; QianSearch parses it as whole seconds and drops entries where
                 * parsing fails.
                 */
                public String file_duration;
                public String lrclink;
                public String pic_small;
                public String song_id;
                public String title;
            }

            public List<SongInfo> song_list;
        }

        public SongsBean song_info;
    }

    public DataBean result;
    int error_code;

}
