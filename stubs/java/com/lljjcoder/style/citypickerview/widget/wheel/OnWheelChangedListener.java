package com.lljjcoder.style.citypickerview.widget.wheel;

/**
 * Stand-in for the CityPicker wheel (not served by any registry here): told when a wheel's
 * current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
