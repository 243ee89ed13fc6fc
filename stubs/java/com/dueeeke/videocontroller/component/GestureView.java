package com.dueeeke.videocontroller.component;

import android.content.Context;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * the swipe (seek, volume, brightness) overlay; there are no such gestures here,
 * so it is never shown.
 */
public class GestureView extends StateView {

    public GestureView(Context context) {
        super(context, Integer.MIN_VALUE, 0);
    }
}
