/*
 * A one-constant enum; a resource's quality field stays null unless assigned.
 */
package com.selnevio.music.wink;

/**
 * Quality of a media resource; the platforms hand out one stream each, so every resource is auto.
 */
public enum VideoQuality {
    auto
}
