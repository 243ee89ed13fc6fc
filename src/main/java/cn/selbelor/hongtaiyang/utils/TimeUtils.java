/*
 * Counts down on an agreement button, showing the remaining seconds in brackets after its text; at
 * the end it drops the number, sets the theme_round background and enables the button.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;

/**
 * 协议阅读倒计时，结束后按钮可点击
 */
public class TimeUtils extends CountDownTimer {

    private final Context mActivity;

    private TextView button;
    private int flag;

    public TimeUtils(Context fragment, long millisInFuture, long countDownInterval, TextView button, int flag) {      //参数依次为总时长,和计时的时间间隔
        super(millisInFuture, countDownInterval);

        mActivity = fragment;
        this.flag = flag;
        this.button = button;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        button.setText("我已阅读了解并同意本协议");
        button.setBackgroundResource(R.drawable.theme_round);
        button.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        // Seconds are truncated, so 4500 ms shows (4).
        button.setText("我已阅读了解并同意本协议(" + millisUntilFinished / 1000L + ")");
    }
}
