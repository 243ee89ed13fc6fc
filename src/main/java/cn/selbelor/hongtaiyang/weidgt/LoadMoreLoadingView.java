/*
 * Supplies the refresh layout's footer: getView hands over this LinearLayout, and the callbacks
 * switch its hint text and spinner. While the list is pulled up and springs back, the hint follows
 * the pull fraction. startAnim shows the spinner and "加载中...", onFinish hides only the spinner,
 * and reset restores the idle hint.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.IBottomView;

/**
 * Footer of the refresh layouts: a hint while the list is pulled up, a spinner with "加载中..."
 * while more is loading.
 */
public class LoadMoreLoadingView extends LinearLayout implements IBottomView {
    private final ProgressBar progressBar;
    private final TextView tvHint;

    public LoadMoreLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = MyUtils.dip2px(context, 20);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size));
        tvHint = new TextView(context);
        tvHint.setTextColor(Color.parseColor("#999999"));
        tvHint.setTextSize(13);
        tvHint.setPadding(MyUtils.dip2px(context, 8), 0, 0, 0);
        addView(tvHint);
        // Ending with reset means the view starts with the idle hint and a hidden spinner before
        // the layout calls anything.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        // A fraction of 1 or more picks the release hint, so 0.6 shows "上拉加载更多" and 1.2 shows
        // "松开加载更多".
        tvHint.setText(fraction < 1f ? "上拉加载更多" : "松开加载更多");
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
        onPullingUp(fraction, maxBottomHeight, bottomHeight);
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        progressBar.setVisibility(VISIBLE);
        tvHint.setText("加载中...");
    }

    @Override
    public void onFinish() {
        // The "加载中..." text stays until reset puts back the idle hint.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void reset() {
        progressBar.setVisibility(GONE);
        tvHint.setText("上拉加载更多");
    }
}
