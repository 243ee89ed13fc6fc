/*
 * Scales a centred 36 dp spinner by the pull fraction, capped at 1; a refresh shows it whole and
 * reset shrinks it to zero.
 */
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * Stand-in for TwinklingRefreshLayout (not served by any registry here): header with a spinner
 * that grows while pulled and spins while refreshing.
 */
public class ProgressLayout extends FrameLayout implements IHeaderView {
    private final ProgressBar mProgress;

    public ProgressLayout(Context context) {
        super(context);
        mProgress = new ProgressBar(context);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        mProgress.setScaleX(Math.min(1f, fraction));
        mProgress.setScaleY(Math.min(1f, fraction));
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        onPullingDown(fraction, maxHeadHeight, headHeight);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        onPullingDown(1f, maxHeadHeight, headHeight);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void reset() {
        onPullingDown(0f, 0f, 0f);
    }
}
