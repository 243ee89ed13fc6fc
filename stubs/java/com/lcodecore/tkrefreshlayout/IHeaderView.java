package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout (not served by any registry here): the view shown above the
 * content while it is pulled down and while refreshing. Heights are in pixels; fraction is the
 * pulled distance divided by headHeight.
 */
public interface IHeaderView {

    View getView();

    /** The content is being pulled down. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** The pull was let go before reaching headHeight; no refresh follows. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** The refresh has started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** finishRefreshing was called; the view is hidden next. */
    void onFinish();

    /** The view is hidden again. */
    void reset();
}
