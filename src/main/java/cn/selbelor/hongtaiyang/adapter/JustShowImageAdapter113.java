/*
 * Shows a read-only grid of images in the rounded 113 cell layout, with no video support. Tapping
 * any cell opens the image viewer over the whole list, starting at that cell's index.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.io.Serializable;
import java.util.List;

public class JustShowImageAdapter113 extends MyBaseAdapter<String> {

    public JustShowImageAdapter113(Context ctx, List<String> list) {
        super(ctx, list);
    }


    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHoldeer();
    }

    public void setCallBack(DialogCallback callBack) {
        this.callback = callBack;
    }

    private DialogCallback callback;

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
    }

    /**
     * The count is the list size, with no extra cell.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;
        vh.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);

    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        ImageViewHoldeer vh = (ImageViewHoldeer) holder;

        //赋值添加
        if (datas.get(position).startsWith("http")) {
            JustGlide.justGlide(ctx, datas.get(position), vh.iv_img2, R.mipmap.def_service);
        } else {
            JustGlide.justGlide(ctx, R.mipmap.def_avatar, vh.iv_img2);
        }
        vh.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cast to Serializable so it can travel in the intent, and a list type
                // that is not serializable throws here.
                ctx.startActivity(new Intent(ctx, WatchActiveImageActivity.class)
                        .putExtra("path", (Serializable) datas)
                        .putExtra("index", position)
                        .putExtra("content", ""));
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_show_rimage_113, null);
    }


}
