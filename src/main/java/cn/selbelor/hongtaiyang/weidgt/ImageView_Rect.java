/*
 * AppCompatImageView that measures itself square, using the width its parent offers for both sides
 * as exact sizes.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView_Rect extends AppCompatImageView {
    public ImageView_Rect(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView_Rect(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int i, int i2) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The incoming height spec is ignored: a 1080 width measures 1080 by 1080, and an
        // UNSPECIFIED width gives 0 by 0.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY));
    }
}
