package com.bigkoo.pickerview.listener;

import java.util.Date;

/**
 * Stand-in for Android-PickerView (not served by any registry here): gets
 * the date after the user turns a date wheel.
 */
public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
