/*
 * Shows a read-only grid of image or video addresses. Tapping a cell opens either a full-screen
 * image viewer over the whole list at that index, or a video player for that single address.
 * isRound picks a rounded or square cell layout, and isVideo picks both the badge and which screen
 * a tap opens.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.io.Serializable;
import java.util.List;

public class JustShowImageAdapter extends MyBaseAdapter<String> {

    private DialogCallback callback;

    private boolean isRound;
    private boolean isVideo;

    public JustShowImageAdapter(Context ctx, List<String> list, boolean isRound, boolean isVideo) {
        super(ctx, list);
        this.isRound = isRound;
        this.isVideo = isVideo;
    }


    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHoldeer();
    }

    public void setCallBack(DialogCallback callBack) {
        this.callback = callBack;
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;//图片
        private ImageView iv_video_icon;
    }

    @Override
    public int getCount() {
        // No add tile is appended, so the count is simply the list size.
        return super.getCount();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;
        vh.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
        vh.iv_video_icon = (ImageView) view.findViewById(R.id.iv_video_icon);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;

        //赋值添加
        if (datas.get(position).startsWith("http")) {

            JustGlide.justGlide(ctx, datas.get(position), vh.iv_img2, R.mipmap.def_service);
        } else {
            JustGlide.justGlide(ctx, R.mipmap.def_service, vh.iv_img2);
        }
        // The flag applies to every cell alike, since one adapter holds either all images or all
        // videos.
        if (isVideo) {
            vh.iv_video_icon.setVisibility(View.VISIBLE);
        } else {
            vh.iv_video_icon.setVisibility(View.GONE);
        }
        vh.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideo) {
                    // The whole list goes to the viewer along with the tapped index. The cast
                    // throws if the list object is not Serializable.
                    ctx.startActivity(new Intent(ctx, WatchActiveImageActivity.class)
                            .putExtra("path", (Serializable) datas)
                            .putExtra("index", position)
                            .putExtra("content", ""));
                } else {
                    // Video cells pass only the tapped address, not the rest of the list.
                    ctx.startActivity(new Intent(ctx, JustVideoPlayActivity.class)
                            .putExtra("url", datas.get(position))
                            .putExtra("content", ""));
                }
            }
        });
    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, isRound ? R.layout.griditem_show_rimage : R.layout.griditem_show_image, null);
    }


}
