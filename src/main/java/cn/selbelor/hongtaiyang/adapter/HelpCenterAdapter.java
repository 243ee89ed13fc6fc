/*
 * Lists help entries by title. Tapping a row opens the message detail screen and passes that
 * entry's content text as the "content" extra. Only the title and content fields of each OrderItem
 * are read.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MsgDetailActivity;
import cn.selbelor.hongtaiyang.domain.OrderItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HelpCenterAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {
    public HelpCenterAdapter(List<OrderItem> data) {
        super(R.layout.recycleritem_help_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, OrderItem goodsItem) {
        baseViewHolder.setText(R.id.tv_title, goodsItem.title);
        // The listener is set again on every bind, so a recycled row always opens the entry it
        // currently shows.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), MsgDetailActivity.class).putExtra("content", goodsItem.content));
            }
        });
    }
}
