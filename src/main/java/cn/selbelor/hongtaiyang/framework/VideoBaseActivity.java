/*
 * Activity base for screens with a video player of type T. It assembles a standard controller with
 * prepare, completion, error, title, playback-control and gesture components, and it forwards the
 * activity lifecycle to mVideoView. Subclasses assign mVideoView, and every lifecycle hook checks
 * it for null, so a screen that has not set it skips the player calls. The speed button opens a
 * dialog at the button's screen position and applies the chosen rate to the player.
 */
package cn.selbelor.hongtaiyang.framework;

import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.dialog.SelectSpeedDialog;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;

public abstract class VideoBaseActivity<T extends VideoView> extends BaseActivity {
    protected T mVideoView;
    /**
     * Replaced by each getCommenController call.
     */
    private StandardVideoController controller;

    protected VideoViewManager getVideoViewManager() {
        // Returns the player library's shared singleton manager.
        return VideoViewManager.instance();
    }

    public StandardVideoController getCommenController(String thumbUrl) {
        controller = new StandardVideoController(this);
        controller.setEnableOrientation(true);
        PrepareView prepareView = new PrepareView(this);
        ImageView thumb = prepareView.findViewById(R.id.thumb);
        controller.addControlComponent(prepareView);
        // Loads thumbUrl into the thumb image inside the prepare component.
        JustGlide.justGlide(mActivity, thumbUrl, thumb);
        CompleteView completeView = new CompleteView(this);
        controller.addControlComponent(completeView);
        ErrorView errorView = new ErrorView(this);
        controller.addControlComponent(errorView);
        TitleView titleView = new TitleView(this);
        controller.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(this);
        controller.addControlComponent(vodControlView);
        vodControlView.speedBtnListener = new VodControlView.OnSpeedBtnClickListener() {
            @Override
            public void onClick(TextView tv_change_speed) {
                // The speed button's screen coordinates are passed to showDialog, so the dialog is
                // placed relative to the button.
                int[] location = new int[2];
                tv_change_speed.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                new SelectSpeedDialog(mActivity, new DialogCallback() {
                     @Override
                     public void onCallBack(int index, Object... objs) {
                         float speed;
                         // Maps the dialog's item index to a playback rate. Index 3 gives 1.5f,
                         // which the player receives and the button shows as "1.5X"; index 2 gives
                         // 1.0f and the text "1.0X" through float concatenation.
                         switch (index) {
                             case 0:
                                 speed = 0.5f;
                                 break;
                             case 1:
                                 speed = 0.75f;
                                 break;
                             case 2:
                                 speed = 1.0f;
                                 break;
                             case 3:
                                 speed = 1.5f;
                                 break;
                             case 4:
                                 speed = 2.0f;
                                 break;
                             default:
                                 speed = 0;
                         }
                         // Reads mVideoView when the dialog returns, not when the controller is
                         // built, so it must be assigned by then.
                         mVideoView.setSpeed(speed);
                         tv_change_speed.setText(speed + "X");
                     }
                 }).showDialog(x,y);
            }
        };
        GestureView gestureView = new GestureView(this);
        controller.addControlComponent(gestureView);
        controller.setCanChangePosition(true);

        return controller;
    }
    @Override
    protected void onResume() {
        if (mVideoView != null) {
            mVideoView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The video view gets the back press first. Only when there is no view, or the view does
        // not consume the press, does the activity pause playback and run the default back
        // handling.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            if (mVideoView != null) {
                mVideoView.pause();
            }
            super.onBackPressed();
        }
    }
}
