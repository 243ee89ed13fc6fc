/*
 * Bottom sheet offering capture or album. Any button first closes the sheet; capture reports 0,
 * album reports 1, and cancel reports nothing.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;

public class SelectPhotoDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback listener;

    public SelectPhotoDialog(Context context, DialogCallback listener) {
        super(context);
        this.listener = listener; 
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_photo_way, null);
        dialogView.findViewById(R.id.tv_capture).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_album).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before dispatch means every tap, including cancel, closes the sheet.
        dismissDialog();
        switch (view.getId()){
            case R.id.tv_capture:
                if(listener != null) listener.onCallBack(0);
                break;
            case R.id.tv_album:
                if(listener != null) listener.onCallBack(1);
                break;
            // Cancel only needs the dismiss above, so no callback is made.
            case R.id.tv_cancel:
                break;
        }
    }
}
