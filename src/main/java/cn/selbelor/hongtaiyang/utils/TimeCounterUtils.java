/*
 * Counts down on the given TextView, showing the remaining whole seconds followed by "跳过" and
 * ending with 0; a null view is skipped.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时，显示剩余秒数和“跳过”
 */
public class TimeCounterUtils extends CountDownTimer {

    private final Context mActivity;

    TextView button;

    public TimeCounterUtils(Context fragment, long millisInFuture, long countDownInterval,TextView button) {      //参数依次为总时长,和计时的时间间隔
        super(millisInFuture, countDownInterval);

        mActivity = fragment;
        this.button = button;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        if (button!=null) {
            button.setText("0跳过");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        if (button!=null){
            // Integer division drops the fraction, e.g. 2999 ms shows 2.
            button.setText(millisUntilFinished / 1000L + "跳过");
        }
    }
}
