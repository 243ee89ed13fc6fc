/*
 * Adapts NoHttp response events for an HttpListener. While a request runs it can show a
 * WaitDialog. onStart shows the dialog unless the Activity is finishing or destroyed. onFinish
 * dismisses it, and any dismissal cancels the request. On success the body is checked for an
 * invalid_token error, which posts an EventBus message instead of calling back. Other bodies, and
 * all failures, are forwarded to the callback.
 */
package cn.selbelor.hongtaiyang.nohttp;

import android.app.Activity;
import android.content.Context;

import cn.selbelor.hongtaiyang.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应结果
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
    private Request<?> mRequest;
    private HttpListener callback;
    /**
     * Created only when context is non-null and isLoading is true; otherwise it stays null, and
     * onStart and onFinish do nothing with it.
     */
    private WaitDialog mdialog;
    private Context context;
    private boolean isLoading;

    /**
     * @param context  context用来实例化dialog
     * @param request  请求对象
     * @param callback 回调函数
     */
    public HttpResponseListener(Context context, Request<?> request, HttpListener callback, boolean canCancel,boolean isLoading) {
        this.mRequest = request;
        this.context = context;
        if (context != null) {
            if (isLoading){
                mdialog = new WaitDialog(context);
                mdialog.setCancelable(canCancel);
                // Any dismissal, including the one in onFinish or the user cancelling a cancelable
                // dialog, calls cancel on the request.
                mdialog.setOnDismissListener(dialog -> mRequest.cancel());
            }
        }
        this.callback = callback;
        this.isLoading=isLoading;
    }


    /**
     * 开始请求, 这里显示一个dialog
     */
    @Override
    public void onStart(int what) {
        //dialog环境有效就显示
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // For a finishing or destroyed Activity the dialog is not shown; non-Activity contexts
            // skip this check.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }

        if (isLoading){
            if (mdialog != null && !mdialog.isShowing()) mdialog.show();
        }

    }

    /**
     * 结束请求, 这里关闭dialog
     */
    @Override
    public void onFinish(int what) {
        // A dialog of a destroyed Activity has no window left to dismiss.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        if (isLoading){
            if (mdialog != null && mdialog.isShowing()) mdialog.dismiss();
        }
    }

    /**
     * 成功回调
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            // Assumes T is String; HttpUtil builds its requests with createStringRequest.
            String message = (String) response.get();
            MyUtils.log("解密前：" + message);
            try {
                JSONObject jsonObject=new JSONObject(message);
                // optString returns an empty string when error is absent, so only an explicit
                // invalid_token value takes this branch.
                if (jsonObject.optString("error").equals("invalid_token")){
                    // 登录失效
                    EventBus.getDefault().post(new MessageEvent(91));
                    // On an expired login the callback gets neither onSucceed nor onFailed; only
                    // the MessageEvent with code 91 is posted.
                    return;
                }
            } catch (JSONException e) {
                // A body that is not a JSON object still reaches the callback unchanged.
                e.printStackTrace();
            }
            callback.onSucceed(what, message);
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void onFailed(int what, Response<T> response) {
        MyUtils.log("访问失败");
        if (callback != null) {
            // Failures skip the invalid_token check and go straight to the callback.
            callback.onFailed(what, (Response<String>) response);
        }
    }
}
