package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView as tall as all its rows, for a list inside a scrolling parent or a list row. */
public class FullListView extends ListView {
    public FullListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /** A scrolling parent measures with an UNSPECIFIED height, which gives one row: measure all instead. */
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
