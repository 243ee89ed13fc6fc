package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK (needs the Alipay app and servers): every payment ends unpaid,
 * resultStatus "6001" (user cancelled). Test code only may set nextResult (e.g. "9000") before a
 * payment; main code never does. lastOrderInfo keeps the order string last handed over (its out_trade_no is what the
 * provider's notice to the server names).
 */
public class PayTask {
    public static String nextResult = "6001";
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResult);
        return result;
    }
}
