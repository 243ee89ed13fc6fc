/*
 * Backs a picker grid of chosen image or video paths and appends an add tile after them until
 * maxCount cells exist. initItemView looks up the three image views that initItemData fills for
 * each position. Tapping the add tile reports its position through the callback. Tapping delete
 * removes that path from the shared datas list, reports (-1, position) and redraws the grid.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImageSelectAdapter extends MyBaseAdapter<String> {

    private DialogCallback callback;
    /**
     * Defaults to 3 cells, and the add tile counts toward this limit.
     */
    private int maxCount = 3;
    /**
     * When true, every real item shows the video badge, while the add tile never does.
     */
    public boolean isVideo;


    public ImageSelectAdapter(Context ctx, List<String> list, boolean isVideo) {
        super(ctx, list);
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
        private ImageView iv_delete_m2;//删除
        private ImageView iv_img2;//图片
        private ImageView iv_video_icon;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;
        vh.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
        vh.iv_delete_m2 = (ImageView) view.findViewById(R.id.iv_delete_m2);
        vh.iv_video_icon = (ImageView) view.findViewById(R.id.iv_video_icon);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Once the limit is reached, no add tile is shown. With maxCount 3, two paths give 3 cells
        // (two plus the add tile), and three or more paths give exactly 3.
        if (super.getCount() >= maxCount) {

            return maxCount;
        }
        return super.getCount() + 1;
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;
        // A position equal to datas.size() is the add tile, which exists only while getCount added
        // the extra cell.
        if (position == datas.size()) {
            //赋值添加
            Glide.with(ctx).load(R.mipmap.add_picture).into(vh.iv_img2);//加载本地图片
            vh.iv_delete_m2.setVisibility(View.GONE);
            vh.iv_video_icon.setVisibility(View.GONE);
            vh.iv_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        // The add tile passes its own position, which equals the current number of
                        // paths.
                        callback.onCallBack(position);
                    }
                }
            });
        } else {
            vh.iv_delete_m2.setVisibility(View.VISIBLE);
            if (isVideo) {
                vh.iv_video_icon.setVisibility(View.VISIBLE);
            } else {
                vh.iv_video_icon.setVisibility(View.GONE);
            }

            vh.iv_delete_m2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal uses the position captured at bind time, so the redraw that follows
                    // is what keeps each cell's position in step with the list.
                    datas.remove(position);
                    if (callback != null) {
                        callback.onCallBack(-1, position);
                    }
                    notifyDataSetChanged();
                }
            });
            //赋值添加
            if (datas.get(position).startsWith("http")) {

                JustGlide.justGlide(ctx, datas.get(position), vh.iv_img2);
            } else {
                Glide.with(ctx).load(Uri.fromFile(new File(datas.get(position)))).into(vh.iv_img2);
            }
            // Clears any add-tile listener a recycled view may still carry, so tapping a real
            // image does nothing.
            vh.iv_img2.setOnClickListener(null);
        }
    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_image, null);
    }


}
