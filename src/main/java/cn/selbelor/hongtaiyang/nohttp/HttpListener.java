/*
 * Receives each request's what code with either its body or failed response.
 */
package cn.selbelor.hongtaiyang.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * 服务器访问结果
 */
public interface HttpListener {
    void onSucceed(int what, String response);

    void onFailed(int what, Response<String> response);
}
