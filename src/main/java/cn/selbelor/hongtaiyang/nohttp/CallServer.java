/*
 * Sends every app HTTP request through one shared NoHttp request queue, and hands out a separate
 * lazily created download queue. The four-argument add logs the parameters and attaches the stored
 * access token as the Authorization header before queueing. The six-argument add queues the
 * request as given. Each add wraps the caller's HttpListener in an HttpResponseListener, which
 * runs the loading dialog and filters responses. The cancel and stop methods act only on the
 * request queue.
 */
package cn.selbelor.hongtaiyang.nohttp;

import android.content.Context;
import android.text.TextUtils;

import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.File;
import java.util.Set;

/**
 * 服务器访问
 */
public class CallServer {

    /**
     * Built on the first getRequestInstance call; because that accessor is synchronized,
     * concurrent first calls still produce a single instance and a single request queue.
     */
    private static CallServer callServer;
    private RequestQueue requestQueue;
    private static DownloadQueue downloadQueue;

    private CallServer() {
        // Requests from both add overloads land in this one queue, so cancelBySign, cancelAll and
        // stopAll reach all of them.
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * 获取 CallServer实例
     *
     * @return CallServer
     */
    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }


    /**
     * This queue is kept apart from the request queue and is not touched by cancelAll or stopAll.
     */
    public static DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * 对CallServer的add方法的简单封装
     * 把请求添加到请求队列中
     *
     * @param context       Activity
     * @param request       request
     * @param httpListener  response
     * @param isLoading     是否显示加载对话框
     * @param <T>           类型
     */
    public <T> void add(Context context, Request<T> request, HttpListener httpListener, boolean isLoading) {
        // what=0，对话框允许取消
        MultiValueMap addMap = request.getParamKeyValues();
        // Only the first value of each key (index 0) is logged, and File values are left out of
        // the log.
        Set set = addMap.keySet();
        try {
            for (String key : (Set<String>) set) {
                Object value = addMap.getValue(key, 0);
                if (!(value instanceof File)) {
                    MyUtils.log(key + "==" + addMap.getValue(key, 0));
                }
            }
            // When no token is stored, the request goes out without an Authorization header;
            // otherwise the stored string is sent unchanged.
            String token = SpUtils.getString(context, "access_token", "");
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("Authorization", token);
                MyUtils.log("token added");
            }
        } catch (Exception e) {
            // Errors while logging or reading the token are only printed, and the request is still
            // queued below.
            e.printStackTrace();
        }
        // These requests always use what 0 and a cancelable dialog, so their listeners cannot tell
        // them apart by what.
        requestQueue.add(0, request, new HttpResponseListener<>(context, request, httpListener, true, isLoading));
    }

    /**
     * 对CallServer的add方法的简单封装
     * 把请求添加到请求队列中
     *
     * @param context      Activity
     * @param what         what
     * @param request      request
     * @param httpListener response
     * @param cancelable   是否允许取消
     * @param isLoading    是否显示加载对话框
     * @param <T>          类型
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener httpListener, boolean cancelable, boolean isLoading) {
        // Logs no parameters and adds no Authorization header; the caller picks what and whether
        // the dialog can be cancelled.
        requestQueue.add(what, request, new HttpResponseListener<>(context, request, httpListener, cancelable, isLoading));
    }

    /**
     * 取消相同 tag 的请求
     *
     * @param sign tag
     */
    public void cancelBySign(Object sign) {
        // Only requests tagged with an equal sign object are cancelled; all other queued requests
        // go on.
        requestQueue.cancelBySign(sign);
    }

    /**
     * 取消全部请求
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    /**
     * 停止所有的队列
     */
    public void stopAll() {
        // Stops the request queue only; downloadQueue is left as it is.
        requestQueue.stop();
    }
}
