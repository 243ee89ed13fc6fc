/*
 * Lists the services a user can switch to, each with cover, name, price, duration and a selection
 * mark. Tapping a row makes it the only checked item and redraws the list, so the isCheck flags on
 * the backing data hold the single choice.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.GoodsItem;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ChangeServiceAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    public ChangeServiceAdapter(List<GoodsItem> data) {
        super(R.layout.item_change_service, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodsItem s) {
        helper.setText(R.id.tv_title, s.productName)
                .setText(R.id.tv_price, s.productPrice)
                .setText(R.id.tv_time, "/" + s.serverDuration + "分钟");
        ImageView imageView = helper.getView(R.id.iv_cover);
        Glide.with(getContext()).load(s.coverImage).into(imageView);

        ImageView ivSelect = helper.getView(R.id.iv_select);
        // The icon comes only from the item's isCheck flag. The click handler below changes the
        // flags, not the views.
        ivSelect.setImageResource(s.isCheck ? R.drawable.ic_service_select : R.drawable.ic_service_unselect);

        ConstraintLayout layout = helper.getView(R.id.rootParent);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag in the list is rewritten, so exactly the clicked item ends up
                // checked. If getItemPosition cannot find s, no index matches it and all items end
                // up unchecked.
                List<GoodsItem> list = getData();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isCheck = i == getItemPosition(s);
                }
                // A full refresh is needed because the previously checked row also has to redraw
                // its icon.
                notifyDataSetChanged();
            }
        });
    }
}
