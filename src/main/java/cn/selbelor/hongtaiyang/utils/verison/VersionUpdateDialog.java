/*
 * Building the dialog runs initDialog inside BaseDialog's constructor, which binds the views and
 * their clicks. The constructor then fills in the notes and, for a forced update, hides the cancel
 * button. A tap on update locks the button and queues a download on CallServer's download queue.
 * The listener moves the progress bar, then restores the button before either installing the apk
 * or showing a toast.
 */
package cn.selbelor.hongtaiyang.utils.verison;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.utils.Const;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;

import java.io.File;

/**
 * 版本更新: shows what is new; "立即更新" downloads the apk to Const.DOWNLOAD_APK with a progress
 * bar and then opens the system installer. A forced update cannot be put off.
 */
public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private String apkUrl;
    private boolean forceUpdate;
    private TextView tv_content, tv_cancel, tv_update;
    private ProgressBar pb_download;

    public VersionUpdateDialog(Activity activity, String content, String apkUrl, boolean forceUpdate) {
        super(activity);
        // These fields are set only after super returns, so initDialog, which runs inside super,
        // still sees activity and apkUrl as null and forceUpdate as false.
        this.activity = activity;
        this.apkUrl = apkUrl;
        this.forceUpdate = forceUpdate;
        // The views were bound in initDialog, inside super(activity).
        tv_content.setText(content);
        if (forceUpdate) {
            tv_cancel.setVisibility(View.GONE);
            // Along with the hidden cancel button, this keeps a forced update from being dismissed
            // with the back key.
            dialog.setCancelable(false);
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_version_update, null);
        tv_content = view.findViewById(R.id.tv_content);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_update = view.findViewById(R.id.tv_update);
        pb_download = view.findViewById(R.id.pb_download);
        tv_cancel.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
        } else if (v.getId() == R.id.tv_update) {
            // Disabling the button stops a second tap from queuing another download of the same
            // file. resetButton enables it again when the download finishes or fails.
            tv_update.setEnabled(false);
            tv_update.setText("下载中...");
            pb_download.setVisibility(View.VISIBLE);
            download();
        }
    }

    private void download() {
        File apk = new File(Const.DOWNLOAD_APK);
        // The apk path is split into the folder and the file name that the download request takes.
        // The what value 0 comes back in every callback and is never read.
        CallServer.getDownloadInstance().add(0, NoHttp.createDownloadRequest(apkUrl, apk.getParent(), apk.getName(), false, true),
                new SimpleDownloadListener() {
                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {
                        pb_download.setProgress(progress);
                    }

                    @Override
                    public void onFinish(int what, String filePath) {
                        resetButton();
                        // A forced update stays on screen until the new version is installed.
                        if (!forceUpdate) {
                            dismissDialog();
                        }
                        install(new File(filePath));
                    }

                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        // With the button usable again the user can retry, and a forced-update
                        // dialog stays open for it.
                        resetButton();
                        MyUtils.showToast(activity, "下载失败，请稍后重试");
                    }
                });
    }

    private void resetButton() {
        tv_update.setEnabled(true);
        tv_update.setText("立即更新");
        pb_download.setVisibility(View.GONE);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The apk is shared through a content URI. The authority must name a FileProvider the app
        // declares, with a path that covers the apk's folder, or getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".qqprovider", apk),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open that URI, and NEW_TASK lets it start from this
        // non-activity flow.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
