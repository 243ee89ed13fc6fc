/*
 * Confirms switching to another service item, showing the given title and the price prefixed with
 * ¥, so "1399" becomes "¥1399". Cancel only dismisses. Confirm calls the callback with 1 and then
 * dismisses.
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
 * 确认切换服务项目
 */

public class SureChangeServiceDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    private TextView tv_title, tv_cancel, tv_sure, tv_price;
    private String titleStr, priceStr;

    public SureChangeServiceDialog(Context context, String titleStr, String priceStr) {
        super(context);
        this.titleStr = titleStr;
        this.priceStr = priceStr;
        // Both texts are set once here; titleStr and priceStr are not read again afterwards.
        tv_title.setText(this.titleStr);
        tv_price.setText("¥" + this.priceStr);
    }

    /**
     * The confirm branch calls this callback without a null check, so it has to be set before the
     * dialog can be confirmed.
     */
    public void setOnSureCallback(DialogCallback callBack) {
        callback = callBack;
    }

    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_sure_change_service, null);
        tv_title = inflate.findViewById(R.id.tv_title);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_sure = inflate.findViewById(R.id.tv_sure);
        tv_price = inflate.findViewById(R.id.tv_price);

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        return initMatchDialog(inflate, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismissDialog();
        } else if (id == R.id.tv_sure) {
            // Unlike the other dialogs in this package, the callback runs before dismissDialog
            // here.
            callback.onCallBack(1);
            dismissDialog();
        }
    }
}
