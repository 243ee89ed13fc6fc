/*
 * Counts down on a resend button: each tick shows the remaining seconds, grays it and disables it;
 * finishing re-enables it with blue styling.
 */
package cn.selbelor.hongtaiyang.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;

public class CodeTimeUtils extends CountDownTimer {
    private final Context mActivity;
    private TextView button;

    /**
     * Both times are in milliseconds; the countdown begins only when start() is called.
     */
    public CodeTimeUtils(Context activity, long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.button = button;
    }

    @Override
    public void onFinish() {
        button.setText("重新发送");

        button.setEnabled(true);

        button.setBackgroundResource(R.drawable.c2c9ddb_line_round);
        button.setTextColor(Color.parseColor("#2C9DDB"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the seconds; for example 59999 ms shows (59).
        button.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
        button.setBackgroundResource(R.drawable.c9_line_round);
        button.setTextColor(Color.parseColor("#aaaaaa"));
        button.setEnabled(false);
    }
}
