/*
 * Binds transaction records, each showing a type label above a nested ListView of key/value
 * details. The type code is a string; "0" to "6" map to labels and other values leave the label
 * untouched. The detail rows are drawn by a new DealRecordInfoAdapter that wraps the record's
 * infoList.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.ListView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MsgBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class DealRecordAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    public DealRecordAdapter(List<MsgBean> data) {
        super(R.layout.recycleritem_deal_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgBean msgBean) {
        // A new inner adapter is attached on each bind, so the nested list always shows the
        // infoList of the record bound here.
        ListView listView = helper.getView(R.id.lv_msg_infos);
        DealRecordInfoAdapter mAdapter = new DealRecordInfoAdapter(getContext(), msgBean.infoList);
        listView.setAdapter(mAdapter);

        // type must be non-null, since equals is called on it.
        if (msgBean.type.equals("0")) {
            helper.setText(R.id.tv_msg_type, "下单");
        } else if (msgBean.type.equals("1")) {
            helper.setText(R.id.tv_msg_type, "返现");
        } else if (msgBean.type.equals("2")) {
            helper.setText(R.id.tv_msg_type, "邀请好友");
        } else if (msgBean.type.equals("3")) {
            helper.setText(R.id.tv_msg_type, "技师拒单");
        }else if (msgBean.type.equals("4")) {
            helper.setText(R.id.tv_msg_type, "申请退款");
        }else if (msgBean.type.equals("5")) {
            helper.setText(R.id.tv_msg_type, "用户取消订单");
        }else if (msgBean.type.equals("6")) {
            helper.setText(R.id.tv_msg_type, "技师取消订单");
        }
    }
}
