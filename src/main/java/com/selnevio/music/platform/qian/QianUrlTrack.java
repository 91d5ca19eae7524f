/*
 * Gson model of the links lookup response. QianTask reads only data.songList[0].songLink; the
 * remaining fields are mapped but not read by the code here.
 */
package com.selnevio.music.platform.qian;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class QianUrlTrack extends BaseBean {
    public static class DataBean extends BaseBean {
        public static class SongListBean extends BaseBean {
            public int albumId;
            public String albumName;
            public String artistId;
            public String artistName;
            public int copyType;
            public String format;
            public int linkCode;
            public String lrcLink;
            public String queryId;
            public int rate;
            public String relateStatus;
            public String resourceType;
            public String showLink;
            public int size;
            public int songId;
            /**
             * This is the playable link passed back to QianDownload, and it is null if the service
             * omits it.
             */
            public String songLink;
            public String songName;
            public String songPicBig;
            public String songPicRadio;
            public String songPicSmall;
            public String source;
            public int time;
            public String version;
        }

        /**
         * A missing or empty list makes the lookup yield null.
         */
        public List<SongListBean> songList;
    }

    public DataBean data;
}
