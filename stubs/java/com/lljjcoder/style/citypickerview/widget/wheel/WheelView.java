package com.lljjcoder.style.citypickerview.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CityPicker wheel (not served by any registry here): the picker wheel with a
 * background colour, fading shadows at the edges and change listeners.
 */
public class WheelView extends com.contrarywind.view.WheelView {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final Paint mShadowPaint = new Paint();
    private int mWheelBackground;
    private boolean mDrawShadows = true;
    private int mLastItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(index -> notifyChanged());
    }

    public void setLineColorStr(String color) {
        setDividerColor(Color.parseColor(color));
    }

    public void setDrawShadows(boolean drawShadows) {
        mDrawShadows = drawShadows;
        invalidate();
    }

    public void setWheelBackground(int color) {
        mWheelBackground = color;
        invalidate();
    }

    public void setViewAdapter(ArrayWheelAdapter adapter) {
        setAdapter(adapter);
        TextView item = adapter.getItemTextView();
        if (item != null) {
            setTextSize(item.getTextSize());
            setTextColorCenter(item.getCurrentTextColor());
        }
        notifyChanged();
    }

    @Override
    public void setCurrentItem(int index) {
        super.setCurrentItem(index);
        notifyChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * Listeners hear only settled changes here, because the contrarywind wheel reports a selection
     * once scrolling stops. The CityPicker wheel calls onChanged each time the centre item changes
     * during a scroll.
     */
    private void notifyChanged() {
        int oldValue = mLastItem;
        mLastItem = getCurrentItem();
        if (oldValue != mLastItem) {
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, oldValue, mLastItem);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mWheelBackground);
        super.onDraw(canvas);
        if (mDrawShadows) {
            float edge = getHeight() / 3f;
            mShadowPaint.setShader(new LinearGradient(0, 0, 0, edge, 0xD0FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), edge, mShadowPaint);
            mShadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - edge, 0xD0FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, getHeight() - edge, getWidth(), getHeight(), mShadowPaint);
        }
    }
}
