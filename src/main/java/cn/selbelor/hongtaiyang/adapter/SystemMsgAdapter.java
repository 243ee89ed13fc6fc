/*
 * Binds system messages into recycler rows with title, subtitle and time, and shows a red dot for
 * unread ones; tapping a row marks it read and opens MsgDetailActivity for its newsId.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MsgDetailActivity;
import cn.selbelor.hongtaiyang.domain.MsgBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SystemMsgAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    public SystemMsgAdapter(List<MsgBean> data) {
        super(R.layout.recycleritem_system_msg, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MsgBean goodsItem) {
        helper.setText(R.id.tv_title, goodsItem.title);
        helper.setText(R.id.tv_subtitle, goodsItem.subTitle);
        helper.setText(R.id.tv_time, goodsItem.times);
        // setGone with true hides the dot, so the dot shows only while isRead is false.
        helper.setGone(R.id.iv_red_point, goodsItem.isRead);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The assignment both stores isRead=true on the bean and passes true to setGone,
                // so the dot disappears now and stays hidden when the row is bound again.
                helper.setGone(R.id.iv_red_point, goodsItem.isRead = true);
                getContext().startActivity(new Intent(getContext(), MsgDetailActivity.class).putExtra("id", goodsItem.newsId));
            }
        });
    }
}
