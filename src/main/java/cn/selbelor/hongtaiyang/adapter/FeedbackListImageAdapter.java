/*
 * Shows a list of image addresses, one row per string, with each address loaded by Glide into that
 * row's image view.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FeedbackListImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public FeedbackListImageAdapter(List<String> data) {
        super(R.layout.feedback_list_item_image_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {

        ImageView imageView = baseViewHolder.getView(R.id.image_iv);
        // Each bind starts a new load into the same view, which replaces any earlier request still
        // running for that view.
        Glide.with(getContext()).load(s).into(imageView);

    }


}
