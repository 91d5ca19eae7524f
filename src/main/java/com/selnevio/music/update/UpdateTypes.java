/*
 * Byte codes marking an upgrade as normal or forced.
 */
package com.selnevio.music.update;

public class UpdateTypes {
    public static final byte TYPE_NORMAL = 0;
    public static final byte TYPE_FORCE = 1;
}
