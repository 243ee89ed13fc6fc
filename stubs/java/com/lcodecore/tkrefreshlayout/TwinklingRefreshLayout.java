package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout (not served by any registry here): wraps its single XML
 * child. Pulling the child down from its top refreshes, pulling it up from its bottom loads more;
 * the header / bottom view shows while pulled and until finishRefreshing / finishLoadmore. There
 * is no over-scroll bounce.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final int mTouchSlop;
    private final float mHeadHeight;
    private final float mMaxHeadHeight;
    private final FrameLayout mHeadLayout;
    private final FrameLayout mBottomLayout;
    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    private View mChildView;
    private View mTargetView;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPulling;
    private float mDownY;
    private float mOffset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Sizes are fixed here and attrs goes only to FrameLayout, so the header and bottom view
        // share one height of 60 dp with a 120 dp limit; TwinklingRefreshLayout instead reads its
        // tr_ XML attributes, such as tr_head_height, and sizes the bottom view apart from the
        // header.
        mHeadHeight = 60 * context.getResources().getDisplayMetrics().density;
        mMaxHeadHeight = 2 * mHeadHeight;
        mHeadLayout = new FrameLayout(context);
        mBottomLayout = new FrameLayout(context);
        addView(mHeadLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.TOP));
        addView(mBottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.BOTTOM));
        mHeadLayout.setVisibility(GONE);
        mBottomLayout.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildView = getChildAt(getChildCount() - 1);
    }

    public void setHeaderView(IHeaderView headerView) {
        mHeaderView = headerView;
        mHeadLayout.removeAllViews();
        mHeadLayout.addView(headerView.getView());
    }

    public void setBottomView(IBottomView bottomView) {
        mBottomView = bottomView;
        mBottomLayout.removeAllViews();
        mBottomLayout.addView(bottomView.getView());
    }

    /**
     * The view whose scroll position decides whether a pull may start; the child by default.
     */
    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Accepted for the callers; this stand-in has no over-scroll bounce. */
    public void setEnableOverScroll(boolean enable) {
    }

    /** Accepted for the callers; this stand-in has no over-scroll bounce. */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void startRefresh() {
        mRefreshing = true;
        showOffset(mHeadHeight);
        if (mHeaderView != null) mHeaderView.startAnim(mMaxHeadHeight, mHeadHeight);
        if (mListener != null) mListener.onRefresh(this);
    }

    public void finishRefreshing() {
        if (!mRefreshing) return;
        mRefreshing = false;
        if (mHeaderView != null) mHeaderView.onFinish();
        hide();
    }

    public void finishLoadmore() {
        if (!mLoadingMore) return;
        mLoadingMore = false;
        if (mBottomView != null) mBottomView.onFinish();
        hide();
    }

    /**
     * This method is private here, so a load-more starts only when a pull up is released past the
     * bottom height; TwinklingRefreshLayout also offers startLoadMore as a public call.
     */
    private void startLoadMore() {
        mLoadingMore = true;
        showOffset(-mHeadHeight);
        if (mBottomView != null) mBottomView.startAnim(mMaxHeadHeight, mHeadHeight);
        if (mListener != null) mListener.onLoadMore(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(ev.getY() - mDownY);
        }
        return mPulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) startPull(dy);
                if (mPulling != 0) pull(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) release();
                mPulling = 0;
                break;
        }
        return true;
    }

    private void startPull(float dy) {
        if (mRefreshing || mLoadingMore || mChildView == null) return;
        View target = mTargetView != null ? mTargetView : mChildView;
        if (dy > mTouchSlop && mEnableRefresh && !target.canScrollVertically(-1)) {
            mPulling = 1;
        } else if (dy < -mTouchSlop && mEnableLoadmore && !target.canScrollVertically(1)) {
            mPulling = -1;
        }
    }

    /** The content follows half the finger distance, up to twice the header height. */
    private void pull(float dy) {
        float offset = Math.max(0f, Math.min(mPulling * dy / 2, mMaxHeadHeight));
        showOffset(mPulling * offset);
        if (mPulling > 0 && mHeaderView != null) {
            mHeaderView.onPullingDown(offset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        } else if (mPulling < 0 && mBottomView != null) {
            mBottomView.onPullingUp(offset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }
    }

    private void release() {
        float offset = Math.abs(mOffset);
        if (offset >= mHeadHeight) {
            if (mPulling > 0) startRefresh(); else startLoadMore();
            return;
        }
        if (mPulling > 0 && mHeaderView != null) {
            mHeaderView.onPullReleasing(offset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        } else if (mPulling < 0 && mBottomView != null) {
            mBottomView.onPullReleasing(offset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
        }
        hide();
    }

    /** Moves the child by offset (down > 0, up < 0) and shows the header or bottom view. */
    private void showOffset(float offset) {
        mOffset = offset;
        if (mChildView != null) mChildView.setTranslationY(offset);
        mHeadLayout.setVisibility(offset > 0 ? VISIBLE : GONE);
        mBottomLayout.setVisibility(offset < 0 ? VISIBLE : GONE);
    }

    private void hide() {
        showOffset(0f);
        if (mHeaderView != null) mHeaderView.reset();
        if (mBottomView != null) mBottomView.reset();
    }
}
