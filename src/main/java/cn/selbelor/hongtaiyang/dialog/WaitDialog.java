/*
 * Platform Dialog that shows the wait_dialog layout. Only the single-argument constructor applies
 * DialogTheme, turns off cancel-on-outside-touch and removes the title bar. The other two
 * constructors pass their arguments straight to Dialog.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import cn.selbelor.hongtaiyang.R;

public class WaitDialog extends Dialog {//等待提示弹窗

    public WaitDialog(Context context) {
        super(context, R.style.DialogTheme);//调用父类构造方法，创建Dialog
        setCanceledOnTouchOutside(false);
        // This must come before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_dialog);

    }
}
