/*
 * Plays the video at the intent's "url" extra in the layout's VideoView, using the controller
 * built by getCommenController for that url. The controller is attached before the url check, so
 * an empty or missing url leaves the player with a controller but nothing started.
 */
package cn.selbelor.hongtaiyang.activity;

import android.text.TextUtils;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.VideoBaseActivity;

import com.dueeeke.videoplayer.player.VideoView;

public class JustVideoPlayActivity extends VideoBaseActivity {
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_just_video_play);
    }

    @Override
    public void initViews() {
        mVideoView = (VideoView) findViewById(R.id.player);

        String url = getIntent().getStringExtra("url");
        mVideoView.setVideoController(getCommenController(url));
        if (mVideoView != null && !TextUtils.isEmpty(url)) {
            mVideoView.setUrl(url);
            mVideoView.start();
        }
    }

    @Override
    public void initData() {

    }
}
