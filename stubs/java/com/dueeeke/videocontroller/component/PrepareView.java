package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.widget.ImageView;

import com.dueeeke.videoplayer.player.VideoView;

/**
 * Stand-in for DKPlayer (the served build has other package names and no speed button):
 * the cover (an ImageView with the app's id "thumb") under a play button, shown
 * until playback starts; a tap starts it.
 */
public class PrepareView extends StateView {

    public PrepareView(Context context) {
        super(context, VideoView.STATE_IDLE, android.R.drawable.ic_media_play);
        ImageView thumb = new ImageView(context);
        thumb.setId(context.getResources().getIdentifier("thumb", "id", context.getPackageName()));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
