package cn.selbelor.hongtaiyang.utils.verison;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.DialogCallback;

/**
 * Tells that the installed version is the newest one, with its notes. "确定" closes it and calls
 * back with 1.
 */
public class NewestVersionDialog extends Dialog {
    private DialogCallback callBack;

    /**
     * url and forceUpdate come with the version data; there is nothing to download or force here.
     */
    public NewestVersionDialog(Activity activity, String versionNum, String url, boolean forceUpdate, String content) {
        super(activity, R.style.SimpleDialog);
        setContentView(R.layout.dialog_newest_version);
        ((TextView) findViewById(R.id.tv_version)).setText("当前已是最新版本(" + versionNum + ")");
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            dismiss();
            if (callBack != null) {
                callBack.onCallBack(1);
            }
        });
    }

    public NewestVersionDialog setCallBack(DialogCallback callBack) {
        this.callBack = callBack;
        return this;
    }
}
