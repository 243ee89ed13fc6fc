/*
 * Shows technician avatars in a grid of at most six cells, using griditem_oval_image views held in
 * ImageViewHolder. When the list holds more than six items, the sixth cell shows a fixed icon
 * instead of an avatar. Every other cell loads an avatar, with def_service as the fallback image.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.TechBean;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.util.List;

public class ShowOvalImageAdapter extends MyBaseAdapter<TechBean> {
    public ShowOvalImageAdapter(Context ctx, List<TechBean> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHolder();
    }

    @Override
    public int getCount() {
        // Example: ten items give 6 cells, while six items fall through to the base count.
        if (datas.size()>6) {
            return 6;
        }
        return super.getCount();
    }

    @Override
    public void initItemView(BaseViewHolder baseViewHolder, View convertView) {
        ((ImageViewHolder)baseViewHolder).iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
    }

    @Override
    public void initItemData(BaseViewHolder baseViewHolder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) baseViewHolder;
        // With ten items, positions 0 to 4 show the first five avatars and position 5 shows
        // ppp_icon. With exactly six items, all six cells are avatars.
        if (datas.size()>6&&position==5) {
            JustGlide.justGlide(ctx,R.mipmap.ppp_icon,imageViewHolder.iv_img2);
        }else {
            JustGlide.justGlide(ctx,datas.get(position).avatar,imageViewHolder.iv_img2,R.mipmap.def_service);
        }
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_oval_image,null);
    }

    private class ImageViewHolder extends BaseViewHolder {
        private ImageView iv_img2;
    }
}
