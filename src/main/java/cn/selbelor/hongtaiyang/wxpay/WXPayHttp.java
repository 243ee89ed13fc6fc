package cn.selbelor.hongtaiyang.wxpay;

import android.app.Activity;

import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * WeChat app payment of a prepay order the server has made. The ids are set by the caller before
 * each payment; WeChat reports the outcome to the app's wxapi.WXPayEntryActivity.
 */
public class WXPayHttp {
    public static String APP_ID;
    public static String PARTNER_ID;

    private static WXPayHttp instance;
    private String body;

    public static WXPayHttp getInstance() {
        if (instance == null) {
            instance = new WXPayHttp();
        }
        return instance;
    }

    /**
     * The order title; it goes with the request and comes back in the pay response.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * params: prepayid, nonceStr, timeStamp, sign as the server gave them.
     */
    public void WeixinPay(Activity activity, Map<String, String> params) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = params.get("prepayid");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = params.get("nonceStr");
        req.timeStamp = params.get("timeStamp");
        req.sign = params.get("sign");
        req.extData = body;
        // false: WeChat is not installed or could not be started.
        if (!api.sendReq(req)) {
            MyUtils.showToast(activity, "请先安装微信客户端");
        }
    }
}
