/*
 * Wraps CallServer for JSON APIs. Each helper builds a NoHttp string request and adds the given
 * parameters. It then queues the request through the four-argument add, which attaches the stored
 * token and shows a loading dialog. A body whose code is 100 goes to onSuccess. Any other code
 * shows the server's message as a toast. Network failures call onFail and show a generic error
 * toast.
 */
package cn.selbelor.hongtaiyang.utils;

import android.app.Activity;

import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {


    /**
     * post请求
     * @param callback
     * @param params
     */
    public static void postRequest(Activity activity,String url, Map<String, Object> params, OnRequestCallback callback) {
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        if (params != null){
            // Map entries become request parameters; with null params, the request is sent without
            // any.
            request.add(params);
        }
        // Goes through the overload that adds the Authorization header, so what is always 0 here.
        CallServer.getRequestInstance().add(activity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("网络请求"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when code is missing or not a number; in postRequest that
                    // exception is only printed, and the callback receives nothing.
                    if (jsonObject.getInt("code")==100){
                        callback.onSuccess(response);
                    }else {
                        // Any code other than 100 shows the server's message field and calls
                        // neither callback method.
                        MyUtils.showToast(activity,jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // onFail receives the exception's text before the log and toast run.
                callback.onFail(response.getException().toString());
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(activity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * get请求
     * @param callback
     * @param params
     */
    public static void getRequest(Activity activity,String url, Map<String, Object> params, OnRequestCallback callback) {
        // Same flow as postRequest, but the parameters are sent with GET and unreadable bodies reach onFail.
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        if (params != null){
            request.add(params);
        }
        CallServer.getRequestInstance().add(activity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                MyUtils.log("网络请求"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code")==100){
                        callback.onSuccess(response);
                    }else {
                        MyUtils.showToast(activity,jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(e.toString());
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                callback.onFail(response.getException().toString());
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(activity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * onSuccess gets the raw body only when code is 100; onFail gets an exception's text.
     */
    public interface OnRequestCallback{
        void onSuccess(String data);
        void onFail(String error);
    }

}
