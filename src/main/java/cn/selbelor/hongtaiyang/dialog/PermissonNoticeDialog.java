/*
 * Centered notice dialog that shows the caller's text; tapping its sure button closes it and
 * reports code 1 to the DialogCallback.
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

public class PermissonNoticeDialog extends BaseDialog implements View.OnClickListener {
    public PermissonNoticeDialog(Context context, String text, DialogCallback callback) {
        super(context);
        this.callback = callback;
        // tv_notice_text comes from initDialog, so it must already be set when super(context)
        // returns.
        tv_notice_text.setText(text);
    }

    /**
     * 业务逻辑回调处理
     */
    private DialogCallback callback;

    private TextView tv_notice_text;

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_permission_notice, null);
        tv_notice_text = view.findViewById(R.id.tv_notice_text);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        // Any click dismisses first; only tv_sure then reaches the callback, and only if one was
        // given.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_sure:
                if (callback != null) {
                    callback.onCallBack(1);
                }
                break;
        }

    }
}
