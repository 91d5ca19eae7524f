/*
 * JSON reply that SCTask parses; its url field holds the resolved stream address.
 */
package com.selnevio.music.platform.soundcloud;

import com.selnevio.music.platform.BaseBean;

public class SoundCloudUrlTrack extends BaseBean {
    public String url;
}
