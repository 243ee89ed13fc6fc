/*
 * Shows recharge amount options whose colours and background follow each item's select flag. A tap
 * only reports the position to a callback. The callback's owner must update the select flags and
 * refresh the list for the highlight to move.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.callback.OnItemCliclCallback;
import cn.selbelor.hongtaiyang.domain.ChargeMoneyBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ChargeMoneyAdapter extends BaseQuickAdapter<ChargeMoneyBean, BaseViewHolder> {

    /**
     * May stay null, in which case taps do nothing.
     */
    public OnItemCliclCallback mListener;

    public void setOnItemClickCallback(OnItemCliclCallback listener) {
        mListener = listener;
    }

    public ChargeMoneyAdapter(List<ChargeMoneyBean> data) {
        super(R.layout.item_charge_money, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ChargeMoneyBean item) {
        TextView tvPrice = helper.getView(R.id.tv_price);
        LinearLayout llMoney = helper.getView(R.id.ll_parent);

        ((TextView) helper.getView(R.id.tv_dollar)).setTextColor(getContext().getResources().getColor(item.select ? R.color.colorPrimaryDark : R.color.colorText));

        tvPrice.setText(item.money);
        tvPrice.setTextColor(getContext().getResources().getColor(item.select ? R.color.colorPrimaryDark : R.color.colorText));
        llMoney.setBackgroundResource(item.select ? R.drawable.bg_charge_money_selected : R.drawable.bg_charge_edit);

        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The adapter position is read when the tap happens. RecyclerView reports
                // NO_POSITION (-1) for a row that is being removed, so the callback should handle
                // that value.
                mListener.onItemClick(helper.getAdapterPosition());
            }
        });
    }
}
