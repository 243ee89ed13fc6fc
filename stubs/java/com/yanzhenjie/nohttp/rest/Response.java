package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp (not served by any registry here): the result of a request. A request that
 * got no answer has a null result and a non-null exception.
 */
public interface Response<T> {

    T get();

    int responseCode();

    Exception getException();
}
