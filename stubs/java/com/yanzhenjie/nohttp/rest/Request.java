/*
 * Collects form parameters in insertion order and headers for NoHttp.startRequestSync to send;
 * every add overload turns its value into text, and null values are dropped.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.LinkedMultiValueMap;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for NoHttp (not served by any registry here): an HTTP request with form parameters and
 * headers; NoHttp.startRequestSync sends it over HttpURLConnection.
 */
public abstract class Request<T> {
    private final String mUrl;
    private final RequestMethod mMethod;
    private final LinkedMultiValueMap<String, Object> mParams = new LinkedMultiValueMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private Object mSign;
    private volatile boolean mCanceled;

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * Turns the response body into the result type.
     */
    public abstract T parseResponse(byte[] body, String charset) throws Exception;

    /**
     * A null value is not sent.
     */
    public void add(String key, String value) {
        if (value != null) {
            mParams.add(key, value);
        }
    }

    public void add(String key, int value) {
        add(key, Integer.toString(value));
    }

    public void add(String key, long value) {
        add(key, Long.toString(value));
    }

    public void add(String key, double value) {
        add(key, Double.toString(value));
    }

    public void add(String key, float value) {
        add(key, Float.toString(value));
    }

    public void add(String key, boolean value) {
        add(key, Boolean.toString(value));
    }

    public void add(Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return mParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String url() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    /**
     * The parameters as application/x-www-form-urlencoded UTF-8 text.
     */
    public String encodeParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (String key : mParams.keySet()) {
            List<Object> values = mParams.getValues(key);
            for (Object value : values) {
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return builder.toString();
    }

    /**
     * RequestQueue.cancelBySign cancels the queued requests carrying this sign.
     */
    public void setCancelSign(Object sign) {
        mSign = sign;
    }

    public Object getCancelSign() {
        return mSign;
    }

    /**
     * A cancelled request delivers no more callbacks.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
