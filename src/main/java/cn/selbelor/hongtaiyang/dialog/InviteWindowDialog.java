/*
 * Bottom-sheet share dialog whose three targets send the same web link, built from the public
 * shareUrl, title and desc fields. The link goes through the UMeng ShareAction API to the WEIXIN,
 * WEIXIN_CIRCLE or QQ platform. A tap dismisses the sheet, lazily loads a thumbnail, assembles a
 * UMWeb and starts the share, and shareListener turns the outcome into a toast.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.aimg.ImageSizeUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteWindowDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;

    public InviteWindowDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * shareUrl, title and desc are read on each tap, so callers set them before the user picks a
     * target.
     */
    public String shareUrl;


    public String title;

    public String desc;

    /**
     * Thumbnail cache: loaded on the first tap and reused for later shares from the same dialog.
     */
    private Bitmap bitmap;
    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_invite_win, null);
        inflate.findViewById(R.id.ll_share_weixin).setOnClickListener(this);
        inflate.findViewById(R.id.ll_share_friend_round).setOnClickListener(this);
        inflate.findViewById(R.id.ll_share_qq).setOnClickListener(this);


        return initMatchDialog(inflate, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }

    /**
     * Reports the share outcome with toasts on the inherited context; the start callback does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The failure toast appends the throwable's message to its text.
            Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View v) {
        // Every tap dismisses the sheet before sharing.
        dismissDialog();
        if(bitmap==null){
            MyUtils.log("bitmap shi null");
            // Falls back to the share_icon resource, requested at 80 by 80 through ImageSizeUtil.
            bitmap= ImageSizeUtil.getSmallBitmap(context.getResources(), R.mipmap.share_icon, 80, 80);
        }
        UMImage image = new UMImage(context, bitmap);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(image);


        // The three branches differ only in the platform constant; they use the same UMWeb and
        // listener.
        switch (v.getId()) {
            case R.id.ll_share_weixin:
                // ShareAction is given the context cast to Activity, so this dialog must be
                // created with an Activity context.
                new ShareAction((Activity) context)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener).share();
                break;
            case R.id.ll_share_friend_round:
                //打开朋友圈
                new ShareAction((Activity) context)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(shareListener).share();
                break;
            case R.id.ll_share_qq:
                new ShareAction((Activity) context)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(shareListener).share();
                break;

        }
    }
}
