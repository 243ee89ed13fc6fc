/*
 * Shows a list of image or video URLs as fixed-height thumbnails whose width is worked out from
 * the screen width, the spacing and the column count. The isVideo flag both shows the play overlay
 * and changes what a tap does: it opens the video player, or an image preview of the whole list
 * starting at the tapped item.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.shinichi.library.ImagePreview;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.utils.WUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class AdapterShowPic extends CommonAdapter<String> {

    private int horizonSpace = 10;//水平间隔
    private int gridSize = 3;//默认显示3排图片
    private boolean showDelete = false;//是否显示删按钮
    private boolean isVideo = false;
    /**
     * Every thumbnail gets this height, whatever its width.
     */
    private int limitHeight = WUtils.dp2px(150);

    public AdapterShowPic(Context context, List<String> mDatas) {
        super(context, R.layout.i_show_pic, mDatas);
    }

    public void setHorizonSpace(int horizonSpace) {
        this.horizonSpace = horizonSpace;
    }

    /**
     * Refreshes the list at once because both the overlay and the click action depend on this
     * flag.
     */
    public void setVideo(boolean video) {
        isVideo = video;
        notifyDataSetChanged();
    }

    /**
     * Refreshes the list because the thumbnail width is divided by this count.
     */
    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
        notifyDataSetChanged();
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }


    @Override
    public void convert(ViewHolder holder, String s) {
        RoundedImageView imageView = holder.getView(R.id.image);
        ImageView ivVideo = holder.getView(R.id.iv_video);
        ivVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width subtracts one gap before dividing and one after. If dp2px(10) yields 30 and the
        // screen is 1080 px wide, the width is (1080 - 30) / 3 - 30 = 320 px.
        layoutParams.width = (WUtils.getScreenWidth(mContext) - WUtils.dp2px(horizonSpace)) / gridSize - WUtils.dp2px(horizonSpace);
        layoutParams.height = limitHeight;
        imageView.setLayoutParams(layoutParams);
        // A load failure is only printed, so binding goes on and the click listener is still set.
        try {
            Glide.with(mContext).load(s).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The position is read when the tap happens, not when the row is bound, so it follows the
        // item after inserts or removals.
        holder.itemView.setOnClickListener(v -> {
            if (isVideo) {
                mContext.startActivity(new Intent(mContext, JustVideoPlayActivity.class).putExtra("url", mDatas.get(holder.getAdapterPosition())));
            } else {
                ImagePreview.getInstance().setContext(mContext).setImageList(mDatas).setIndex(holder.getAdapterPosition()).start();
            }
        });
    }

}
