package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (needs the Alipay app and servers): every payment ends unpaid,
 * resultStatus "6001" (user cancelled). Test code only may set nextResult (e.g. "9000") before a
 * payment; main code never does.
 */
public class PayTask {
    public static String nextResult = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResult);
        return result;
    }
}
