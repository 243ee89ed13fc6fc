package com.dueeeke.videocontroller.component;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * shown when playback has ended; a tap plays again.
 */
public class CompleteView extends StateView {

    public CompleteView(Context context) {
        super(context, VideoView.STATE_PLAYBACK_COMPLETED, android.R.drawable.ic_menu_rotate);
    }
}
