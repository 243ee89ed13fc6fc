/*
 * Displays a grid of image or video thumbnails from a list of strings and opens a viewer on tap.
 * The isRound and isVideo flags are fixed at construction and choose the cell layout, whether a
 * play icon shows, and which activity a tap starts. WatchActiveImageActivity gets the whole list
 * plus the tapped index, while JustVideoPlayActivity gets only the tapped string. Entries not
 * starting with "http" show the default avatar drawable instead of being loaded.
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

public class RoundImageAdapter extends MyBaseAdapter<String> {

    private boolean isRound;
    private boolean isVideo;
    private DialogCallback callback;

    public RoundImageAdapter(Context ctx, List<String> datas, boolean isRound, boolean isVideo) {
        super(ctx, datas);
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

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public void initItemView(BaseViewHolder holder, View convertView) {
        ImageViewHoldeer imageViewHoldeer = (ImageViewHoldeer) holder;
        imageViewHoldeer.iv_img2 = convertView.findViewById(R.id.iv_img2);
        imageViewHoldeer.iv_video_icon = convertView.findViewById(R.id.iv_video_icon);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int i) {
        ImageViewHoldeer imageViewHoldeer = (ImageViewHoldeer) holder;
        if (datas.get(i).startsWith("http")) {
            JustGlide.justGlide(ctx, datas.get(i), imageViewHoldeer.iv_img2);
        } else {
            JustGlide.justGlide(ctx, R.mipmap.def_avatar, imageViewHoldeer.iv_img2);
        }
        // Visibility is written on every bind in both branches, not only when it differs from the
        // current state.
        if (isVideo) {
            imageViewHoldeer.iv_video_icon.setVisibility(View.VISIBLE);
        } else {
            imageViewHoldeer.iv_video_icon.setVisibility(View.GONE);

        }

        // convertView is the row view carried by the base holder. A new listener is attached on
        // each bind, so it uses this bind's i.
        imageViewHoldeer.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVideo) {
                    // The cast requires the list given to the constructor to implement
                    // Serializable, such as an ArrayList; otherwise a ClassCastException is thrown
                    // on tap. "content" is sent as an empty string in both branches.
                    ctx.startActivity(new Intent(ctx, WatchActiveImageActivity.class).
                            putExtra("path", (Serializable) datas).putExtra("index", i).putExtra("content", ""));
                } else {
                    ctx.startActivity(new Intent(ctx, JustVideoPlayActivity.class).
                            putExtra("url", datas.get(i)).putExtra("content", ""));
                }
            }
        });

    }

    @Override
    public View getItemView() {
        // isRound true selects griditem_show_image, and false selects griditem_show_rimage.
        return View.inflate(ctx, isRound ? R.layout.griditem_show_image : R.layout.griditem_show_rimage, null);
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
        private ImageView iv_video_icon;
    }
}
