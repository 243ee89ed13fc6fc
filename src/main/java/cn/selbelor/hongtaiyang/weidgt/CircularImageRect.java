/*
 * MaskedImage subclass that measures itself square and masks with an oval over its bounds, so with
 * a square view the mask is a circle.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImageRect extends MaskedImage {
    public CircularImageRect(Context context) {
        super(context);
    }

    public CircularImageRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int i, int i2) {
        // The offered width is read through getDefaultSize and then passed as the exact height as
        // well, so a 300 width becomes 300 by 300 whatever height spec came in.
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, i2));
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY));
    }

    @Override
    public Bitmap createMask() {
        // The bitmap matches the current view size, so this must run after layout, because
        // createBitmap rejects a zero width or height.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);

        float width = getWidth();
        float height = getHeight();

        canvas.drawOval(new RectF(0, 0,width, height), paint);
        return mask;
    }
}
