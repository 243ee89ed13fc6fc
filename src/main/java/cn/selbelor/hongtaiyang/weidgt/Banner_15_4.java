/*
 * BGABanner subclass that forces its height to 4/15 of the width its parent offers, then lets the
 * banner measure itself with both as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.bgabanner.BGABanner;

public class Banner_15_4 extends BGABanner {
    public Banner_15_4(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Banner_15_4(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Integer division truncates: a 1080 width gives 288 tall, and an UNSPECIFIED width spec
        // yields 0 for both.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((measuredWidth * 4) / 15, MeasureSpec.EXACTLY));
    }
}
