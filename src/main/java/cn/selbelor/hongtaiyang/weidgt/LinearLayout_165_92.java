/*
 * LinearLayout that measures itself and its children inside a box 92/165 as tall as the width its
 * parent offers, with both passed as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayout_165_92 extends LinearLayout {
    public LinearLayout_165_92(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LinearLayout_165_92(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Truncating division: a 1080 width gives 99360/165, so 602 tall, and an UNSPECIFIED width
        // spec yields 0 for both.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((measuredWidth * 92) / 165, MeasureSpec.EXACTLY));
    }
}
