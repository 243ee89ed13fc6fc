/*
 * Bottom sheet for choosing a payment method from three rows, with a check icon on the chosen row.
 * payType remembers the choice, and the pay button closes the sheet and reports it through
 * DialogCallback; the cancel icon closes it without a callback.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;

public class SelectPayDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private ImageView iv_ali,iv_wx,iv_bc;
    /**
     * Defaults to 3, so pressing pay without tapping any row reports 3.
     */
    private int payType = 3;//支付方式（1：支付宝 3：微信 4：币充值）

    public SelectPayDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_pay, null);
        iv_ali = (ImageView) dialogView.findViewById(R.id.iv_ali);
        iv_wx = (ImageView) dialogView.findViewById(R.id.iv_wx);
        iv_bc = (ImageView) dialogView.findViewById(R.id.iv_bc);
        // All clickable areas share this dialog's onClick; the check icons themselves are only
        // updated, not clicked.
        dialogView.findViewById(R.id.ll_ali_pay).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_wx_pay).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_bc_pay).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_pay).setOnClickListener(this);
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Row taps only change the selection; the sheet stays open until pay or cancel.
        switch (v.getId()){
            case R.id.iv_cancel:
                dismissDialog();
                break;
            case R.id.ll_ali_pay:
                select(1);
                break;
            case R.id.ll_wx_pay:
                select(3);
                break;
            case R.id.ll_bc_pay:
                select(4);
                break;
            case R.id.tv_pay:
                dismissDialog();
                // Dismissed before the callback, so the callback can open another dialog without
                // this one still showing.
                if(callback != null) callback.onCallBack(payType);
                break;
        }
    }
    //选中支付方式
    private void select(int type){
        // Example: select(4) sets payType 4 and shows selectbox_select only on iv_bc, clearing the
        // other two.
        payType = type;
        iv_ali.setImageResource(payType == 1?R.mipmap.selectbox_select:R.mipmap.selectbox_noselect);
        iv_wx.setImageResource(payType == 3?R.mipmap.selectbox_select:R.mipmap.selectbox_noselect);
        iv_bc.setImageResource(payType == 4?R.mipmap.selectbox_select:R.mipmap.selectbox_noselect);
    }
}
