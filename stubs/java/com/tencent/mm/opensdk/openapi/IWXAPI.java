package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat open SDK (needs the WeChat app): the calls the pay wrapper makes.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * false when WeChat is not installed.
     */
    boolean sendReq(PayReq req);
}
