/*
 * Small popup listing five playback speeds, placed at a caller-given screen point. Tapping an
 * option closes the popup and reports its position, 0 to 4, through DialogCallback.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.MyUtils;

public class SelectSpeedDialog extends BaseDialog implements View.OnClickListener {
 
    private DialogCallback callback;

    public SelectSpeedDialog(Context context,DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    public void showDialog(int x, int y) {
        Window dialogWin = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWin.getAttributes();
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner; y is raised by
        // MyUtils.dip2px(context, 175) so the popup sits above the touch point. Example: y 1200
        // and a result of 525 gives params.y 675.
        params.y = y - MyUtils.dip2px(context, 175);
        params.x = x;
        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_speed, null);
        dialogView.findViewById(R.id.tv_speed_1).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_speed_2).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_speed_3).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_speed_4).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_speed_5).setOnClickListener(this);
        // Uses the wrap-content builder, so the popup is only as large as its five options rather
        // than screen wide.
        return initWrapDialogAlpha(dialogView, context, Gravity.TOP | Gravity.LEFT, android.R.style.Animation_InputMethod);
    }

    /**
     * 选择视频播放速度
     * @param view
     */
    @Override
    public void onClick(View view) {
        // callback is called without a null check, so a non-null callback is expected here.
        dismissDialog();
        switch (view.getId()){
            case R.id.tv_speed_1:
                callback.onCallBack(0);
                break;
            case R.id.tv_speed_2:
                callback.onCallBack(1);
                break;
            case R.id.tv_speed_3:
                callback.onCallBack(2);
                break;
            case R.id.tv_speed_4:
                callback.onCallBack(3);
                break;
            case R.id.tv_speed_5:
                callback.onCallBack(4);
                break;
        }
    }
}
