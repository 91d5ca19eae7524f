/*
 * Decides for a media resource whether to resume an engine task, leave a finished one alone, or
 * start a new one, and picks the file it is written to. download looks the resource's key up in
 * FileDataSource and hands unfinished tasks to resume. Otherwise it builds a path with
 * getDownloadDir and newFile and gives a new DownloadInfo to Wink. resume turns the engine's
 * boolean into 0 or ERROR_NOT_RESUMABLE for the callback.
 */
package com.selnevio.music.wink.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selnevio.music.app.GlobalContext;
import com.selnevio.music.base.DirType;
import com.selnevio.music.wink.FileDataSource;
import com.selnevio.music.wink.MediaResource;
import com.wcc.framework.util.PrefsUtils;
import com.wcc.wink.Wink;
import com.wcc.wink.request.DownloadInfo;

import java.io.File;

/**
 * Starts and resumes downloads on the engine. Files go to the folder chosen in the settings
 * (pref "download_path", written with "mode" by SettingPathActivity), else to the app's music
 * folder.
 */
public class DownloadHelper {
    public static final int ERROR_NOT_RESUMABLE = 1;

    /**
     * Starts downloading the resource. A task with the same key is resumed instead, and a finished
     * one is left alone while its file is there.
     */
    public static void download(Activity activity, MediaResource resource) {
        String key = resource.getKey();
        DownloadInfo old = FileDataSource.getInstance().getDownloadInfo(key);
        if (old != null) {
            // Any state but completed, a running one included, goes to resume; with a null
            // callback the engine's answer is dropped.
            if (old.getDownloadState() != DownloadInfo.STATE_COMPLETED) {
                resume(activity, old, null);
                return;
            }
            // A completed task whose file is gone falls through and is started again under the
            // same key with a fresh path.
            if (new File(old.getLocalFilePath()).exists()) {
                return;
            }
        }
        String title = !TextUtils.isEmpty(resource.name) ? resource.name : resource.getOwner().title;
        File file = newFile(getDownloadDir(activity), title, TextUtils.isEmpty(resource.ext) ? "mp3" : resource.ext);
        Wink.getInstance().start(new DownloadInfo(key, resource.getUrl(), title, file.getAbsolutePath(), resource));
    }

    /**
     * Runs a waiting, paused or failed task again; the callback (may be null) hears at once.
     */
    public static void resume(Context context, DownloadInfo info, WinkResumeCallback callback) {
        boolean resumed = Wink.getInstance().resume(info.getKey());
        if (callback != null) {
            callback.onResult(info, resumed ? 0 : ERROR_NOT_RESUMABLE);
        }
    }

    private static File getDownloadDir(Context context) {
        String path = PrefsUtils.getString(context, "download_path");
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            // isDirectory is tried first because mkdirs returns false for a folder that already
            // exists.
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir;
            }
        }
        return GlobalContext.getDirectory(DirType.music);
    }

    /**
     * "title.ext" with characters no file name may hold replaced, and " (2)", " (3)"... added
     * while that file exists. Keys are not used, as they may hold '/'.
     */
    private static File newFile(File dir, String title, String ext) {
        // For example "AC/DC: Live?" becomes "AC_DC_ Live_".
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (name.isEmpty()) {
            name = "music";
        }
        File file = new File(dir, name + "." + ext);
        // Paths held by other tasks count as taken, since a running task's file may not exist yet;
        // with "Song.mp3" on disk and "Song (2).mp3" held by a task, the result is "Song (3).mp3".
        for (int i = 2; file.exists() || FileDataSource.getInstance().getDownloadInfoByPath(file.getAbsolutePath()) != null; i++) {
            file = new File(dir, name + " (" + i + ")." + ext);
        }
        return file;
    }
}
