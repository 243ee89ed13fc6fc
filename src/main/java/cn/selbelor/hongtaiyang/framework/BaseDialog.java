/*
 * Wraps an Android Dialog that the subclass builds in initDialog, which is called from this
 * constructor. Because of that, subclass field initializers have not run yet when initDialog
 * executes. showDialog and dismissDialog only act when the dialog exists and is not already in the
 * target state. A separate ProgressDialog serves as a loading indicator. The init helpers build
 * dialogs with the SimpleDialog style from a view, a gravity and an animation, and differ only in
 * size and background dimming.
 */
package cn.selbelor.hongtaiyang.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.selbelor.hongtaiyang.R;

/**
 * dialog基类
 */
public abstract class BaseDialog {
    public Context context;
    public Dialog dialog;
    /**
     * Created lazily by showLoading and set back to null after it is dismissed.
     */
    private ProgressDialog loading = null;

    /**
     * dialog是否显示状态
     *
     * @return
     */
    public boolean isShowing() {
        // Relies on initDialog having returned a non-null dialog.
        return dialog.isShowing();
    }


    public BaseDialog(Context context) {
        this.context = context;
        // Runs the subclass's initDialog inside this constructor, before the subclass constructor
        // body.
        this.dialog = initDialog(context);
    }

    /**
     * 初始化dialog
     */
    public abstract Dialog initDialog(Context context);

    /**
     * 显示提示框
     */
    public void showDialog() {
        if (this.dialog != null) {
            if (!this.dialog.isShowing())
                this.dialog.show();
        }
    }

    /**
     * 隐藏提示框
     */
    public void dismissDialog() {
        if (this.dialog != null) {
            if (this.dialog.isShowing())
                this.dialog.dismiss();

        }

    }

    /**
     * 显示加载框
     */
    public void showLoading(CharSequence msg) {
        // The message is only applied when the loader is created. For example, showLoading("A")
        // followed by showLoading("B") before any dismiss keeps showing "A".
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setCanceledOnTouchOutside(false);
            loading.setMessage(msg);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    /**
     * 停止加载框
     */
    public void dismissLoading() {
        // The loader is reset only if it was showing, so a hidden loader keeps its old message.
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
                loading = null;
            }
        }
    }


    /**
     * 初始化宽高自适应的dialog
     */
    public Dialog initWrapDialog(View view, Context context, int gravity, int animRes) {
        // Content-sized in both directions, with the style's normal dim.
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // setAttributes must follow the params edits, or they don't take effect.
        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画

        return dialog;

    }


    /**
     * Same as initWrapDialog, but dimAmount 0 removes the background dimming.
     */
    public Dialog initWrapDialogAlpha(View view, Context context, int gravity, int animRes) {
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.dimAmount = 0;//设置背景透明度

        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画
        return dialog;
    }

    /**
     * Same settings as initWrapDialogAlpha: content-sized with no dim.
     */
    public Dialog initWrapDialog3(View view, Context context, int gravity, int animRes) {
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.dimAmount = 0;//设置背景透明度


        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画
        return dialog;
    }


    /**
     * 初始化宽度自适应、高度充满的dialog
     */
    public Dialog initWrapDialog2(View view, Context context, int gravity, int animRes) {
        // Content width with full height, placed at the given gravity.
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画

        return dialog;

    }

    /**
     * 初始化宽度充满屏幕的dialog
     */
    public Dialog initMatchDialog(View view, Context context, int gravity, int animRes) {
        // Full screen width and content height.
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画

        return dialog;

    }


    /**
     * 初始化宽度充满屏幕、无遮罩的dialog
     */
    public Dialog initMatchDialogAlpha(View view, Context context, int gravity, int animRes) {
        // Full width, content height and no background dim.
        Dialog dialog = new Dialog(context, R.style.SimpleDialog);// 自定义样式

        dialog.setContentView(view);// 设置布局

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.dimAmount = 0; // 消除遮罩


        params.gravity = gravity;// 设置对话框的对齐方式
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setWindowAnimations(animRes); // 设置对话框的动画

        return dialog;

    }


}
