/*
 * Draws the items flat instead of on the library's curved 3D wheel. It also never wraps around,
 * whereas the library's wheel can loop when it is set cyclic.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for WheelView of Android-PickerView (not served by any registry here): a flat wheel
 * drawing its adapter's items around a centred selection. Dragging scrolls it, a fling carries on
 * a little, a tap brings the tapped item to the centre; it then stops on the nearest item.
 */
public class WheelView extends View {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private int mTextColorCenter = 0xFF2A2A2A;
    private int mTextColorOut = 0xFFA8A8A8;
    private float mLineSpacingMultiplier = 1.6f;
    private String mLabel;
    private boolean mCenterLabel = true;
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mDividerPaint.setColor(0xFFD5D5D5);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Selects the item without telling the listener. */
    public void setCurrentItem(int index) {
        mCurrentItem = mAdapter == null ? index : Math.max(0, Math.min(index, getItemsCount() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setTextSize(float px) {
        mTextPaint.setTextSize(px);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        requestLayout();
    }

    /** Text drawn after each item, or only after the centred one when centerLabel is true. */
    public void setLabel(String label, boolean centerLabel) {
        mLabel = label;
        mCenterLabel = centerLabel;
        invalidate();
    }

    /** A line of text is taken as 1.2 times the text size. */
    private float itemHeight() {
        return mTextPaint.getTextSize() * 1.2f * mLineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * mVisibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mDividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mDividerPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int first = Math.max(0, (int) Math.floor(mCurrentItem - (centerY + mOffset) / itemHeight) - 1);
        int last = Math.min(getItemsCount() - 1, (int) Math.ceil(mCurrentItem + (centerY - mOffset) / itemHeight) + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + (i - mCurrentItem) * itemHeight + mOffset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            String text = String.valueOf(mAdapter.getItem(i));
            if (mLabel != null && (center || !mCenterLabel)) text += mLabel;
            mTextPaint.setColor(center ? mTextColorCenter : mTextColorOut);
            canvas.drawText(text, getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) return false;
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mOffset = 0;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                mOffset = Math.max((mCurrentItem - count + 1) * itemHeight, Math.min(mCurrentItem * itemHeight, mOffset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float travel;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    travel = getHeight() / 2f - event.getY();
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    travel = mOffset + mVelocityTracker.getYVelocity() * 0.2f;
                }
                mVelocityTracker.recycle();
                mOffset = 0;
                int index = Math.max(0, Math.min(count - 1, Math.round(mCurrentItem - travel / itemHeight)));
                boolean changed = index != mCurrentItem;
                // Jumps straight to the new item, whereas the library animates the wheel onto the
                // item before it tells the listener.
                mCurrentItem = index;
                invalidate();
                if (changed && mListener != null) mListener.onItemSelected(index);
                break;
        }
        return true;
    }
}
