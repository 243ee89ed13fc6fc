package com.dueeeke.videocontroller.component;

import android.content.Context;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * the title bar, which the library shows only in full screen; there is none here,
 * so it is never shown.
 */
public class TitleView extends StateView {

    public TitleView(Context context) {
        super(context, Integer.MIN_VALUE, 0);
    }
}
