/*
 * AppCompatImageView whose height is 29/33 of the width its parent offers, with both handed to the
 * image view's own measuring as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 宽高比33：29
 */

public class ImageView_33_29 extends AppCompatImageView {
    public ImageView_33_29(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView_33_29(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Truncating division: a 1080 width gives 31320/33, so 949 tall, and an UNSPECIFIED width
        // spec gives 0 for both.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((measuredWidth * 29) / 33, MeasureSpec.EXACTLY));
    }
}
