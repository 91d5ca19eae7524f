/*
 * Three share kinds, carried in ShareInfo.type.
 */
package com.selnevio.music.ui.share;

/**
 * What a share sends: the app's store link, a web link (both as text), or a video file.
 */
public enum ShareType {
    app, url, video
}
