package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button): plays the
 * url in the platform's VideoView under the controller and tells the controller its play state.
 * There is no full screen mode.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    private final android.widget.VideoView mVideoView;
    private StandardVideoController mController;
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private float mSpeed = 1f;
    private int mState = STATE_IDLE;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new android.widget.VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setOnPreparedListener(mp -> {
            mMediaPlayer = mp;
            applySpeed();
            // The state goes from STATE_PREPARING straight to STATE_PLAYING. DKPlayer reports
            // STATE_PREPARED (2) in between, so a controller never sees 2 from this stub.
            setState(STATE_PLAYING);
        });
        mVideoView.setOnCompletionListener(mp -> setState(STATE_PLAYBACK_COMPLETED));
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
    }

    public void setVideoController(StandardVideoController controller) {
        if (mController != null) removeView(mController);
        mController = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setMediaPlayer(this);
        controller.setPlayState(mState);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Opens the url from the start; playback begins once it is prepared. */
    public void start() {
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.start();
        setState(STATE_PREPARING);
    }

    public void resume() {
        if (mState == STATE_PAUSED) {
            mVideoView.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mVideoView.pause();
            setState(STATE_PAUSED);
        }
    }

    public void release() {
        mVideoView.stopPlayback();
        mMediaPlayer = null;
        setState(STATE_IDLE);
    }

    /** Nothing to leave (there is no full screen mode), so the activity handles back. */
    public boolean onBackPressed() {
        return false;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(mSpeed));
        }
    }

    private void setState(int state) {
        mState = state;
        if (mController != null) mController.setPlayState(state);
    }
}
