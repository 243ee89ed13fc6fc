package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView (not served by any registry here): gets
 * the app's custom picker layout, handed over after inflation.
 */
public interface CustomListener {

    void customLayout(View v);
}
