/*
 * Shows a play or pause button and a speed label whenever the player is playing or paused. The
 * library's bar also has a seek bar, times and a full-screen button, and it hides along with the
 * rest of the controls.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * the bottom bar while playing or paused, with a play / pause button and the app's speed button,
 * whose tap goes to speedBtnListener.
 */
public class VodControlView extends FrameLayout implements IControlComponent {
    public OnSpeedBtnClickListener speedBtnListener;
    private final ImageView mPlayButton;
    private VideoView mPlayer;
    private int mPlayState;

    public VodControlView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPlayButton = new ImageView(context);
        mPlayButton.setOnClickListener(v -> {
            if (mPlayState == VideoView.STATE_PLAYING) mPlayer.pause(); else mPlayer.resume();
        });
        bar.addView(mPlayButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView speed = new TextView(context);
        speed.setText("1.0X");
        speed.setTextColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        speed.setPadding(padding, padding, padding, padding);
        speed.setOnClickListener(v -> {
            if (speedBtnListener != null) speedBtnListener.onClick(speed);
        });
        bar.addView(speed);
        setVisibility(GONE);
    }

    @Override
    public void attach(VideoView player) {
        mPlayer = player;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        mPlayState = playState;
        setVisibility(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
        mPlayButton.setImageResource(playState == VideoView.STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public interface OnSpeedBtnClickListener {
        void onClick(TextView tv_change_speed);
    }
}
