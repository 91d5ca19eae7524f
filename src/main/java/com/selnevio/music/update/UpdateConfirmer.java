package com.selnevio.music.update;

/**
 * Show the update confirm UI.
 */
public interface UpdateConfirmer {
    /**
     * Receives the cached VersionInfo once UpdateManager finds a higher version code.
     */
    void confirm(VersionInfo versionInfo);
}
