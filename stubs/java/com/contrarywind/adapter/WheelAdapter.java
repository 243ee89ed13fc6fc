package com.contrarywind.adapter;

/**
 * Stand-in for WheelView of Android-PickerView (not served by any registry here): the items a
 * WheelView shows.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
