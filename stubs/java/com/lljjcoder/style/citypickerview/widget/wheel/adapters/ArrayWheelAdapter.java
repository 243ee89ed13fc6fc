package com.lljjcoder.style.citypickerview.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the CityPicker wheel (not served by any registry here): the items of a list, drawn
 * in the text style of the item layout's TextView.
 */
public class ArrayWheelAdapter<T> extends com.bigkoo.pickerview.adapter.ArrayWheelAdapter<T> {
    private final Context mContext;
    private int mItemResourceId;
    private int mItemTextResourceId;

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(items);
        mContext = context;
    }

    public void setItemResource(int itemResourceId) {
        mItemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    /** The item layout's TextView, or null when no item layout is set. */
    public TextView getItemTextView() {
        if (mItemResourceId == 0) return null;
        return LayoutInflater.from(mContext).inflate(mItemResourceId, null).findViewById(mItemTextResourceId);
    }
}
