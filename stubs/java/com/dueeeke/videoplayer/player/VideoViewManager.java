package com.dueeeke.videoplayer.player;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button): the
 * shared player manager; the app only fetches it.
 */
public class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();

    public static VideoViewManager instance() {
        return INSTANCE;
    }
}
