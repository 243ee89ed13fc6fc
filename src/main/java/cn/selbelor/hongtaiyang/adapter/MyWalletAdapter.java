/*
 * Renders wallet balance-log records into item_my_purse rows through BaseQuickAdapter, showing
 * each record's title, creation time and amount. The record's type decides how the amount text is
 * written.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MyWalletBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class MyWalletAdapter extends BaseQuickAdapter<MyWalletBean.BalancelogBean.RecordsBean, BaseViewHolder> {

    public MyWalletAdapter() {
        super(R.layout.item_my_purse);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyWalletBean.BalancelogBean.RecordsBean item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvMoney = helper.getView(R.id.tv_money);
        tvTitle.setText(item.title);
        tvTime.setText(item.createTime);

        // Because the call is written as "1".equals(type), a null type does not throw. For
        // example, amount "20.00" with type "1" shows "+20.00", while any other or null type shows
        // "20.00" unchanged.
        tvMoney.setText("1".equals(item.type) ? "+" + item.amount : item.amount); //type为1时  加号
    }
}
