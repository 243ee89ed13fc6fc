/*
 * Runs each download in turn on one daemon worker thread and posts progress, finish and error to
 * the main thread; every download starts from byte zero, because the request's range flag is
 * ignored.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for NoHttp (not served by any registry here): runs downloads one after another on a
 * worker thread over HttpURLConnection and reports to the listener on the main thread.
 */
public class DownloadQueue {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "NoHttp-download");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void add(int what, DownloadRequest request, SimpleDownloadListener listener) {
        mExecutor.execute(() -> {
            try {
                // An existing file that is not marked for deletion is reported finished without
                // any network call.
                if (!request.mFile.exists() || request.mDeleteOld) {
                    download(what, request, listener);
                }
                mMainHandler.post(() -> listener.onFinish(what, request.mFile.getAbsolutePath()));
            } catch (Exception e) {
                request.mFile.delete();
                mMainHandler.post(() -> listener.onDownloadError(what, e));
            }
        });
    }

    private void download(int what, DownloadRequest request, SimpleDownloadListener listener) throws Exception {
        request.mFile.delete();
        request.mFile.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.mUrl).openConnection();
        int code = connection.getResponseCode();
        if (code >= 400) throw new IOException("HTTP " + code + " for " + request.mUrl);
        long total = connection.getContentLengthLong();
        long start = System.currentTimeMillis();
        long count = 0;
        int lastProgress = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(request.mFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                count += n;
                int progress = total > 0 ? (int) (count * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    long fileCount = count;
                    long speed = fileCount * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    mMainHandler.post(() -> listener.onProgress(what, progress, fileCount, speed));
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
