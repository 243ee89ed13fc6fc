package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout (not served by any registry here): the view shown below the
 * content while it is pulled up and while loading more. Heights are in pixels; fraction is the
 * pulled distance divided by bottomHeight.
 */
public interface IBottomView {

    View getView();

    /** The content is being pulled up. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** The pull was let go before reaching bottomHeight; no load-more follows. */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** The load-more has started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** finishLoadmore was called; the view is hidden next. */
    void onFinish();

    /** The view is hidden again. */
    void reset();
}
