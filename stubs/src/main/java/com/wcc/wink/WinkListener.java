/*
 * Stand-in for the task listener of the private download library "wink" (no registry serves it):
 * what the engine (Wink) reports, on the main thread.
 */
package com.wcc.wink;

import com.wcc.wink.request.DownloadInfo;

public interface WinkListener {
    /**
     * More bytes arrived; reported about twice a second while a task downloads.
     */
    void onProgress(DownloadInfo info);

    /**
     * The task's state changed (it was started, paused, has finished or failed); error is why it
     * failed, else null.
     */
    void onStateChanged(DownloadInfo info, Exception error);
}
