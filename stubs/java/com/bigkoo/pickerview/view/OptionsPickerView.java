package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Stand-in for Android-PickerView (not served by any registry here): up to three linked wheels
 * (ids options1..options3); turning one wheel refills the ones after it, starting at their first
 * item. Wheels without data are hidden.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView[] mWheels = new WheelView[3];
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            mWheels[i] = findWheel("options" + (i + 1));
        }
        mWheels[0].setOnItemSelectedListener(index -> fill(true, 0, 0));
        mWheels[1].setOnItemSelectedListener(index -> fill(false, 0, 0));
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
        if (options2Items == null) mWheels[1].setVisibility(View.GONE);
        if (options3Items == null) mWheels[2].setVisibility(View.GONE);
        mWheels[0].setAdapter(new ArrayWheelAdapter<>(options1Items));
        mWheels[0].setCurrentItem(mOptions.selectOptions[0]);
        fill(true, mOptions.selectOptions[1], mOptions.selectOptions[2]);
    }

    /** Refills the second wheel (when fromFirst) and the third from the selections before them. */
    private void fill(boolean fromFirst, int option2, int option3) {
        int option1 = mWheels[0].getCurrentItem();
        if (fromFirst && mOptions2Items != null) {
            mWheels[1].setAdapter(new ArrayWheelAdapter<>(mOptions2Items.get(option1)));
            mWheels[1].setCurrentItem(option2);
        }
        if (mOptions3Items != null) {
            mWheels[2].setAdapter(new ArrayWheelAdapter<>(mOptions3Items.get(option1).get(mWheels[1].getCurrentItem())));
            mWheels[2].setCurrentItem(option3);
        }
    }

    /** Hands the selected positions to the OnOptionsSelectListener. */
    public void returnData() {
        if (mOptions.optionsSelectListener != null) {
            mOptions.optionsSelectListener.onOptionsSelect(mWheels[0].getCurrentItem(),
                    mWheels[1].getCurrentItem(), mWheels[2].getCurrentItem(), null);
        }
    }
}
