/*
 * AppCompatImageView that measures itself half as tall as the width its parent offers, handing
 * both to the image view's own measuring as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView_12 extends AppCompatImageView {
    public ImageView_12(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView_12(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Odd widths round down, so 1080 and 1081 both give a 540 height, and an UNSPECIFIED width
        // spec yields 0 for both.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredWidth / 2, MeasureSpec.EXACTLY));
    }
}
