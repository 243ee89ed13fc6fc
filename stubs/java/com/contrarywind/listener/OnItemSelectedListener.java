package com.contrarywind.listener;

/**
 * Stand-in for WheelView of Android-PickerView (not served by any registry here): told when the
 * user moves a wheel to another item.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
