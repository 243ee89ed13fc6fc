package com.dueeeke.videocontroller.component;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * shown when playback failed; a tap tries again.
 */
public class ErrorView extends StateView {

    public ErrorView(Context context) {
        super(context, VideoView.STATE_ERROR, android.R.drawable.ic_dialog_alert);
    }
}
