/*
 * Gson model of the QQ search response, nested as data.song.list. From each entry QTask reads the
 * songmid, the songname, the first singer's name and pay.payplay.
 */
package com.selnevio.music.platform.qq;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class QTrack extends BaseBean {

    public int code;
    public DataBean data;

    public static class DataBean extends BaseBean {

        public String keyword;
        public SongBean song;

        public static class SongBean extends BaseBean {

            public int curnum;
            public int curpage;
            public List<ListBean> list;
            public static class ListBean extends BaseBean {

                /**
                 * QTask treats a missing pay block as free, and a payplay above zero excludes the
                 * entry.
                 */
                public PayBean pay;
                public List<SingerBean> singer;
                public int songid;
                /**
                 * This string id becomes the TrackBean id and is later sent as songmid in the vkey
                 * request. It is separate from the numeric songid.
                 */
                public String songmid;
                public String songname;

                public static class PayBean extends BaseBean {
                    public int payplay;

                }

                public static class SingerBean extends BaseBean {

                    public int id;
                    public String mid;
                    public String name;

                }
            }
        }
    }
}
