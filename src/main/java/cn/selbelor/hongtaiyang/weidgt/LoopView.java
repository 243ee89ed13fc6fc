package cn.selbelor.hongtaiyang.weidgt;

import android.content.Context;
import android.util.AttributeSet;

import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

/**
 * A wheel of text items (the WheelView ChooseTimeDialog uses) with a list-and-index API.
 */
public class LoopView extends WheelView {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataList(List<String> list) {
        setViewAdapter(new ArrayWheelAdapter<>(getContext(), list));
    }

    public void setInitPosition(int position) {
        setCurrentItem(position);
    }

    /**
     * Index of the item at the centre of the wheel.
     */
    public int getSelectedItem() {
        return getCurrentItem();
    }
}
