/*
 * Gson model of the vkey response. QExtractor joins req_0.data.sip[0] and midurlinfo[0].purl to
 * form the stream URL.
 */
package com.selnevio.music.platform.qq;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class QKeyBean extends BaseBean{
    public static class Req0Bean extends BaseBean{
        public static class DataBean extends BaseBean{
            public static class MidurlinfoBean extends BaseBean{
                public String purl;
            }

            /**
             * Server address prefixes; only the first one is used.
             */
            public List<String> sip;
            public List<MidurlinfoBean> midurlinfo;
        }

        public DataBean data;
    }

    public Req0Bean req_0;
}
