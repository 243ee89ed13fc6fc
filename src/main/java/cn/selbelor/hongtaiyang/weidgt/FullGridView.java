package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView as tall as all its rows, for a grid inside a scrolling parent or a list row. */
public class FullGridView extends GridView {
    public FullGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullGridView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /** A scrolling parent measures with an UNSPECIFIED height, which gives one row: measure all instead. */
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
