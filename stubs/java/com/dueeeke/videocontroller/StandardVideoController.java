package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button): stacks
 * the control components over the video and passes them the player and its play state.
 */
public class StandardVideoController extends FrameLayout {
    private final List<IControlComponent> mComponents = new ArrayList<>();

    public StandardVideoController(Context context) {
        super(context);
    }

    /** Accepted for the callers; there is no rotation sensor here. */
    public void setEnableOrientation(boolean enableOrientation) {
    }

    /** Accepted for the callers; there is no gesture seeking here. */
    public void setCanChangePosition(boolean canChangePosition) {
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            mComponents.add(component);
            addView((View) component);
        }
    }

    public void setMediaPlayer(VideoView player) {
        for (IControlComponent component : mComponents) {
            component.attach(player);
        }
    }

    public void setPlayState(int playState) {
        for (IControlComponent component : mComponents) {
            component.onPlayStateChanged(playState);
        }
    }
}
