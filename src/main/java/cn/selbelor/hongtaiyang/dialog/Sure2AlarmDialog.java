/*
 * Asks the user to agree, offering cancel, confirm and a link that opens RegistProtocolActivity
 * with the int extra "flag" set to 7. Cancel and confirm both dismiss the dialog. Only confirm
 * then calls the callback with 1, and only if one was given.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;

/**
 * 同意 - 跳转协议 Dialog
 */
public class Sure2AlarmDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public Sure2AlarmDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_sure_2_alarm, null);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.tv_sure).setOnClickListener(this);
        // The protocol link opens the activity without dismissing, so the dialog stays up
        // underneath. The context used here is the initDialog parameter, which shadows the field.
        inflate.findViewById(R.id.tv_use_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RegistProtocolActivity.class).putExtra("flag", 7));
            }
        });
        return initMatchDialog(inflate, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        int id = v.getId();
        if (id == R.id.tv_sure) {
            if (null != callback) {
                callback.onCallBack(1);
            }
        }
    }
}
