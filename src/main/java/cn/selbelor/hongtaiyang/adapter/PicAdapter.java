/*
 * Binds a list of strings to item_pic rows through BaseQuickAdapter, each row holding a
 * RoundedImageView found by its id.
 */
package cn.selbelor.hongtaiyang.adapter;

import cn.selbelor.hongtaiyang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PicAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PicAdapter(List<String> data) {
        super(R.layout.item_pic, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        RoundedImageView ivImg = helper.getView(R.id.image);
    }
}
