package com.dueeeke.videoplayer.controller;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button): a view
 * of the controller, told which player it controls and each change of the play state.
 */
public interface IControlComponent {

    void attach(VideoView player);

    void onPlayStateChanged(int playState);
}
