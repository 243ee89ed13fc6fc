/*
 * Runs requests on three daemon threads and posts onStart, then onSucceed or onFailed, then
 * onFinish to the main thread; each callback is skipped once the request is cancelled.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for NoHttp (not served by any registry here): runs requests on three worker threads
 * and calls the listener on the main thread. A cancelled request calls nothing more.
 */
public class RequestQueue {
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "NoHttp");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mRequests = Collections.synchronizedSet(new LinkedHashSet<>());

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        mRequests.add(request);
        mExecutor.execute(() -> {
            mMainHandler.post(() -> {
                if (!request.isCanceled()) listener.onStart(what);
            });
            Response<T> response = NoHttp.startRequestSync(request);
            mRequests.remove(request);
            mMainHandler.post(() -> {
                if (request.isCanceled()) return;
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                if (!request.isCanceled()) listener.onFinish(what);
            });
        });
    }

    public void cancelBySign(Object sign) {
        for (Request<?> request : snapshot()) {
            if (sign.equals(request.getCancelSign())) request.cancel();
        }
    }

    public void cancelAll() {
        for (Request<?> request : snapshot()) {
            request.cancel();
        }
    }

    /**
     * Cancels everything and takes no more requests.
     */
    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }

    private List<Request<?>> snapshot() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }
}
