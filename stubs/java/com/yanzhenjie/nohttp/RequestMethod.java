package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp (not served by any registry here): the two HTTP methods the app uses.
 */
public enum RequestMethod {
    GET, POST
}
