/*
 * Data model for the JSON reply of the track search: a collection of tracks, each with its user,
 * artwork and media transcodings. The public fields carry the JSON key names, snake_case included,
 * since they are bound by name.
 */
package com.selnevio.music.platform.soundcloud;

import com.selnevio.music.platform.BaseBean;

import java.util.List;

public class SoundCloudTrack extends BaseBean {
    /**
     * Protocol value SoundCloudSearch looks for when it picks a transcoding link.
     */
    public static final String PROTOCOL_PROGRESSIVE = "progressive";

    public List<CollectionBean> collection;

    public static class CollectionBean extends BaseBean {
        public String artwork_url;
        /**
         * Milliseconds, going by SoundCloudSearch formatting it with formatMillis and
         * SoundCloudDownload dividing it by 1000.
         */
        public int duration;
        public String genre;
        public int id;
        public String state;
        public UserBean user;
        public boolean commentable;
        public String title;
        public String urn;
        public String download_url;
        public String uri;
        public String waveform_url;
        public MediaBean media;

        public static class UserBean extends BaseBean{
            public String username;
        }

        public static class MediaBean extends BaseBean {
            public List<TranscodingsBean> transcodings;

            public static class TranscodingsBean extends BaseBean {
                /**
                 * This is not the media itself: SCTask fetches it with the client id and reads a
                 * further url from the JSON reply.
                 */
                public String url;
                public int duration;
                public FormatBean format;
                public String quality;

                public static class FormatBean extends BaseBean {
                    public String protocol;
                    public String mime_type;
                }
            }
        }
    }
}
