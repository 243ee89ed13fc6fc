/*
 * BGABanner subclass that forces its height to 77/180 of the width its parent offers, then lets
 * the banner measure itself with both as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.bgabanner.BGABanner;

public class Banner_180_77 extends BGABanner {
    public Banner_180_77(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public Banner_180_77(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Integer division truncates: a 1080 width gives 83160/180, so 462 tall, and an
        // UNSPECIFIED width spec yields 0 for both.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((measuredWidth * 77) / 180, MeasureSpec.EXACTLY));
    }
}
