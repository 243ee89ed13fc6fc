/*
 * Shows payment method options with an icon, a name and a checked or unchecked mark taken from
 * each item's select flag. A tap reports the adapter position to an optional callback, which owns
 * the job of changing the selection.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.callback.OnItemCliclCallback;
import cn.selbelor.hongtaiyang.domain.PayTypeBean;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ChargePayAdapter extends BaseQuickAdapter<PayTypeBean, BaseViewHolder> {

    public OnItemCliclCallback mListener;

    public void setOnItemClickCallback(OnItemCliclCallback listener) {
        mListener = listener;
    }

    public ChargePayAdapter(List<PayTypeBean> data) {
        super(R.layout.item_charge_pay, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, PayTypeBean item) {
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        ImageView ivCheck = helper.getView(R.id.iv_check);
        TextView tvWay = helper.getView(R.id.tv_way);

        ivCheck.setImageResource(item.select ? R.drawable.pay_selected : R.drawable.pay_normal);
        // The icon is stored as a string and parsed into an Integer, which Glide loads as a
        // drawable resource ID. A non-numeric value throws NumberFormatException during the bind.
        Glide.with(getContext()).load(Integer.valueOf(item.icon)).into(ivIcon);
        tvWay.setText(item.payName);

        // The adapter does not toggle select itself. The listener must update the items and
        // refresh, and nothing happens while no listener is set.
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(helper.getAdapterPosition());
            }
        });
    }
}
