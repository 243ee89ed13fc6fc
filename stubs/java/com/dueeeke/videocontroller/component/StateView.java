package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * a dimmed overlay with an icon, shown only in one play state; a tap (re)starts playback.
 */
public class StateView extends FrameLayout implements IControlComponent {
    private final int mShownState;
    private VideoView mPlayer;

    public StateView(Context context, int shownState, int iconRes) {
        super(context);
        mShownState = shownState;
        setBackgroundColor(0x80000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> mPlayer.start());
        setVisibility(GONE);
    }

    @Override
    public void attach(VideoView player) {
        mPlayer = player;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == mShownState ? VISIBLE : GONE);
    }
}
