/*
 * Confirmation dialog whose message is the title passed in, with a confirm button and an optional
 * cancel button. Confirm dismisses and calls callback with 1. Cancel dismisses and calls the
 * public cancel callback with -1. Either callback may be null and is then skipped.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;

/**
 * 确定删除
 */
public class Sure2DeleteDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private TextView tv_notice_text;
    TextView tv_cancel, tv_sure;
    View v_middle_line;
    private String title;
    /**
     * Assign this directly after construction to hear about cancel taps; it is separate from the
     * confirm callback given to the constructor.
     */
    public DialogCallback cancel;

    public Sure2DeleteDialog(Context activity, String title, DialogCallback callback) {
        super(activity);
        this.title = title;
        this.callback = callback;
        tv_notice_text.setText(title);
    }

    /**
     * Passing false hides the cancel button and its divider line so only confirm remains; true
     * shows both before the dialog is shown.
     */
    public void showDialog(boolean isCancel) {
        tv_cancel.setVisibility(isCancel ? View.VISIBLE : View.GONE);
        v_middle_line.setVisibility(isCancel ? View.VISIBLE : View.GONE);
        super.showDialog();
    }

    /**
     * 设置确定按钮文字
     */
    public Sure2DeleteDialog setRightText(String txt) {
        tv_sure.setText(txt);
        // Returning this allows chaining, e.g. new Sure2DeleteDialog(ctx, title,
        // cb).setRightText(text).showDialog(false).
        return this;
    }

    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_cancel_order, null);
        tv_notice_text = inflate.findViewById(R.id.tv_notice_text);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        v_middle_line = inflate.findViewById(R.id.v_middle_line);
        tv_cancel.setOnClickListener(this);
        tv_sure = inflate.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(this);
        return initMatchDialog(inflate, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        int i = v.getId();
        if (i == R.id.tv_sure) {
            if (null != callback) {
                callback.onCallBack(1);
            }
        } else if (i == R.id.tv_cancel) {
            if (null != cancel) {
                cancel.onCallBack(-1);
            }
        }

    }
}
