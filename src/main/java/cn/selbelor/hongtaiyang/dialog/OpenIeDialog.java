/*
 * Bottom-sheet dialog with a single button that dismisses the sheet and opens the given url
 * through AtyUtils.openBrowser with the Activity passed in.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.utils.AtyUtils;

public class OpenIeDialog extends BaseDialog {
    public OpenIeDialog(Activity context, String url) {
        super(context);
        // ll_open_ob is only assigned in initDialog, so it must have been filled while
        // super(context) ran; the field has no initializer that would reset it afterwards.
        ll_open_ob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                AtyUtils.openBrowser(context,url);
            }
        });

    }

    private View ll_open_ob;


    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_open_observer, null);
        ll_open_ob = view.findViewById(R.id.ll_open_ob);
        return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }
}
