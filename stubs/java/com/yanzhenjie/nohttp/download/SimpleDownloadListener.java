package com.yanzhenjie.nohttp.download;

/**
 * Stand-in for NoHttp (not served by any registry here): the callbacks of a download, called on
 * the main thread; override the ones needed.
 */
public abstract class SimpleDownloadListener {

    public void onDownloadError(int what, Exception exception) {
    }

    /** progress in percent (0 while the size is unknown), fileCount in bytes, speed in bytes/s. */
    public void onProgress(int what, int progress, long fileCount, long speed) {
    }

    public void onFinish(int what, String filePath) {
    }
}
