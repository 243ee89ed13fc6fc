package cn.selbelor.hongtaiyang.alipay;

import android.app.Activity;

import cn.selbelor.hongtaiyang.utils.ThreadUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay app payment with a server-signed order string. PayTask blocks, so it runs off the UI
 * thread; the listener is called back on the UI thread.
 */
public class AliPayV2 {
    /**
     * resultStatus of a paid order; any other status (6001 cancelled, 4000 failed, ...) is a failure.
     */
    private static final String PAY_SUCCESS = "9000";

    private Activity activity;
    private OnAliPayV2ResultListener listener;

    public AliPayV2(Activity activity) {
        this.activity = activity;
    }

    public void setOnAliPayV2ResultListener(OnAliPayV2ResultListener listener) {
        this.listener = listener;
    }

    public void payV2(final String orderInfo) {
        ThreadUtils.runInThread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            ThreadUtils.runUIThread(() -> {
                if (listener == null) return;
                if (PAY_SUCCESS.equals(result.get("resultStatus"))) {
                    listener.aliPayV2Success();
                } else {
                    listener.aliPayV2Failed();
                }
            });
        });
    }

    public interface OnAliPayV2ResultListener {
        void aliPayV2Success();

        void aliPayV2Failed();
    }
}
