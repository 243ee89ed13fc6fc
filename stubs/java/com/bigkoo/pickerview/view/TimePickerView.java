/*
 * Fills the date wheels for the range and reads the selections back as a Date. The stub has no
 * lunar calendar and no cyclic wheels, both of which the library's time picker offers.
 */
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView (not served by any registry here): date and time wheels (ids
 * year, month, day, hour, min, second) limited to the range; the columns not in the type are
 * hidden and count as 0 in the date.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] WHEELS = {"year", "month", "day", "hour", "min", "second"};
    private final WheelView[] mWheels = new WheelView[6];
    private final Calendar mStart;
    private final Calendar mEnd;

    public TimePickerView(PickerOptions options) {
        super(options);
        mStart = options.startDate != null ? options.startDate : calendar(1900, 0, 1);
        mEnd = options.endDate != null ? options.endDate : calendar(2100, 11, 31);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            mWheels[i] = findWheel(WHEELS[i]);
            mWheels[i].setLabel(options.labels[i], options.centerLabel);
            if (!options.type[i]) mWheels[i].setVisibility(View.GONE);
        }
        mWheels[0].setAdapter(new NumericWheelAdapter(mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR)));
        mWheels[0].setCurrentItem(date.get(Calendar.YEAR) - mStart.get(Calendar.YEAR));
        updateMonthDay(date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        int[] max = {23, 59, 59};
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int i = 0; i < 3; i++) {
            mWheels[3 + i].setAdapter(new NumericWheelAdapter(0, max[i]));
            mWheels[3 + i].setCurrentItem(date.get(fields[i]));
        }
        mWheels[0].setOnItemSelectedListener(index -> dateChanged());
        mWheels[1].setOnItemSelectedListener(index -> dateChanged());
        mWheels[2].setOnItemSelectedListener(index -> dateChanged());
    }

    private int value(int wheel) {
        return (Integer) mWheels[wheel].getAdapter().getItem(mWheels[wheel].getCurrentItem());
    }

    /** Refills month and day for the selected year within the range, keeping them where they fit. */
    private void updateMonthDay(int month, int day) {
        int year = value(0);
        boolean startYear = year == mStart.get(Calendar.YEAR);
        boolean endYear = year == mEnd.get(Calendar.YEAR);
        int minMonth = startYear ? mStart.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = endYear ? mEnd.get(Calendar.MONTH) + 1 : 12;
        month = Math.max(minMonth, Math.min(maxMonth, month));
        mWheels[1].setAdapter(new NumericWheelAdapter(minMonth, maxMonth));
        mWheels[1].setCurrentItem(month - minMonth);
        int minDay = startYear && month == minMonth ? mStart.get(Calendar.DATE) : 1;
        int maxDay = endYear && month == maxMonth ? mEnd.get(Calendar.DATE)
                : calendar(year, month - 1, 1).getActualMaximum(Calendar.DATE);
        mWheels[2].setAdapter(new NumericWheelAdapter(minDay, maxDay));
        mWheels[2].setCurrentItem(Math.max(minDay, Math.min(maxDay, day)) - minDay);
    }

    private void dateChanged() {
        updateMonthDay(value(1), value(2));
        if (mOptions.timeSelectChangeListener != null) {
            mOptions.timeSelectChangeListener.onTimeSelectChanged(getTime());
        }
    }

    private Date getTime() {
        int[] values = new int[6];
        for (int i = 0; i < 6; i++) {
            values[i] = i < 3 || mOptions.type[i] ? value(i) : 0;
        }
        Calendar calendar = calendar(values[0], values[1] - 1, values[2]);
        calendar.set(Calendar.HOUR_OF_DAY, values[3]);
        calendar.set(Calendar.MINUTE, values[4]);
        calendar.set(Calendar.SECOND, values[5]);
        return calendar.getTime();
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /** Hands the selected date to the OnTimeSelectListener. */
    public void returnData() {
        if (mOptions.timeSelectListener != null) {
            // Passes null as the view, whereas the library hands over the view that was clicked.
            mOptions.timeSelectListener.onTimeSelect(getTime(), null);
        }
    }
}
