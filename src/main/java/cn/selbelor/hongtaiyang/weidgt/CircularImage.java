/*
 * Image view that gives MaskedImage its mask from createMask: a filled oval spanning the view's
 * current bounds.
 */
package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形
 */
public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // The mask is sized from getWidth and getHeight, so the view must already be laid out,
        // because Bitmap.createBitmap rejects a zero width or height.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn opaque black with anti-aliased edges on an otherwise transparent
        // bitmap.
        paint.setColor(0xff000000);

        float width = getWidth();
        float height = getHeight();

        canvas.drawOval(new RectF(0, 0,width, height), paint);
        return mask;
    }
}
