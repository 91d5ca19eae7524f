/*
 * Constant names feed MediaResource.getKey, so renaming any constant changes the stored download
 * keys.
 */
package com.selnevio.music.wink;

/**
 * The platform a Video was resolved from: xiami, rilds (also the default search), QQ, qianqian
 * and SoundCloud. Its name is part of a resource's download key.
 */
public enum VideoSource {
    xm, rd, q, qian, sc
}
