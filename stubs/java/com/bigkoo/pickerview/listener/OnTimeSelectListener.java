package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView (not served by any registry here): gets
 * the date chosen when the time picker returns its data.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
