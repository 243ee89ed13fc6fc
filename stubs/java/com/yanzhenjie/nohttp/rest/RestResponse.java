package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp (not served by any registry here): Response holding what the request got.
 */
public class RestResponse<T> implements Response<T> {
    private final T mResult;
    private final int mCode;
    private final Exception mException;

    public RestResponse(T result, int code, Exception exception) {
        mResult = result;
        mCode = code;
        mException = exception;
    }

    @Override
    public T get() {
        return mResult;
    }

    @Override
    public int responseCode() {
        return mCode;
    }

    @Override
    public Exception getException() {
        return mException;
    }
}
