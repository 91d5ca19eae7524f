package com.selnevio.music.wink.download;

import com.wcc.wink.request.DownloadInfo;

/**
 * Answer to DownloadHelper.resume.
 */
public interface WinkResumeCallback {
    /**
     * @param errorCode 0 when the task runs again, else DownloadHelper.ERROR_NOT_RESUMABLE
     */
    void onResult(DownloadInfo info, int errorCode);
}
