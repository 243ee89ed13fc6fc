/*
 * Shows a list of URLs as square thumbnails whose side is worked out from the screen width, the
 * spacing and the column count. Tapping any thumbnail opens an image preview of the whole list,
 * starting at the tapped position.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cc.shinichi.library.ImagePreview;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.utils.WUtils;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class AdapterShowVideo extends CommonAdapter<String> {

    private int horizonSpace = 10;//水平间隔
    private int gridSize = 3;//默认显示3排图片
    private boolean showDelete = false;//是否显示删按钮

    public AdapterShowVideo(Context context, List<String> mDatas) {
        super(context, R.layout.i_show_pic, mDatas);
    }

    public void setHorizonSpace(int horizonSpace) {
        this.horizonSpace = horizonSpace;
    }

    /**
     * Unlike the other adapter's setter, this does not refresh the list, so a new count only
     * applies to rows bound later.
     */
    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }


    @Override
    public void convert(ViewHolder holder, String s) {
        RoundedImageView imageView = holder.getView(R.id.image);
        //计算图片的宽高
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The side length is the screen width minus one gap, split across the columns. If
        // dp2px(10) yields 30 and the screen is 1080 px wide, the width is (1080 - 30) / 3 = 350
        // px.
        layoutParams.width = (WUtils.getScreenWidth(mContext) - WUtils.dp2px(horizonSpace)) / gridSize;
        // The height copies the width, so every cell is square.
        layoutParams.height = layoutParams.width;
        imageView.setLayoutParams(layoutParams);
        try {
            Glide.with(mContext).load(s).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < mDatas.size(); i++) {
                if (!mDatas.get(i).startsWith("http"))
                    mDatas.set(i, mDatas.get(i));
            }
            // The whole backing list goes to the preview, and the tapped row's current adapter
            // position sets where it starts.
            ImagePreview.getInstance().setContext(mContext).setImageList(mDatas).setIndex(holder.getAdapterPosition()).start();
        });
    }

}
