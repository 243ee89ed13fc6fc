/*
 * Shows a given Bitmap in a centred dialog: the constructor loads it with Glide into the image
 * view that initDialog set up. A single tap on the image closes the dialog, while a long press
 * calls saveBCode on the hosting DownloadAppActivity.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.DownloadAppActivity;
import cn.selbelor.hongtaiyang.framework.BaseDialog;

import com.bumptech.glide.Glide;

/**
 * 展示图片Dialog，长按保存图片
 */
public class ShowImageDialog extends BaseDialog implements View.OnClickListener, View.OnLongClickListener {

    private ImageView iv_image;

    public ShowImageDialog(Context context, Bitmap bitmap) {
        super(context);
        // iv_image must already be assigned by initDialog at this point, otherwise Glide has no
        // target view.
        Glide.with(context).load(bitmap).into(iv_image);
    }

    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_show_image, null);
        iv_image = inflate.findViewById(R.id.iv_image);
        iv_image.setOnLongClickListener(this);
        iv_image.setOnClickListener(this);
        return initMatchDialog(inflate, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        v.getId();
    }

    /**
     * This only works when the context is a DownloadAppActivity, because the cast throws
     * otherwise. Returning true consumes the press, so no click follows on release.
     */
    @Override
    public boolean onLongClick(View v) {
        ((DownloadAppActivity) context).saveBCode();
        return true;
    }
}
