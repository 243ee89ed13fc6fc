/*
 * Binds cash-bonus records, turning the numeric type code into a label and signing the amount.
 * Type "0" is a deduction and gets a minus sign; types "1" to "6" are credits and get a plus sign.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.text.TextUtils;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.RecordBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CashBonusesAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {
    public CashBonusesAdapter(List<RecordBean> data) {
        super(R.layout.recycleritem_cash_bonuese_cenger, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean msgBean) {
        // The codes are compared as strings, so type must be non-null. Any other code sets neither
        // the label nor the amount.
        if (msgBean.type.equals("0")) {
            helper.setText(R.id.tv_content, "下单抵扣");
            // For example, type "0" with amount 5 shows "-5", and type "1" with amount 5 shows
            // "+5".
            helper.setText(R.id.tv_amount,"-"+ msgBean.amount);
        } else if (msgBean.type.equals("1")) {
            helper.setText(R.id.tv_content, "返现");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        } else if (msgBean.type.equals("2")) {
            helper.setText(R.id.tv_content, "推荐好友");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        } else if (msgBean.type.equals("3")) {
            helper.setText(R.id.tv_content, "技师拒单");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        }else if (msgBean.type.equals("4")) {
            helper.setText(R.id.tv_content, "申请退款");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        }else if (msgBean.type.equals("5")) {
            helper.setText(R.id.tv_content, "用户取消订单");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        }else if (msgBean.type.equals("6")) {
            helper.setText(R.id.tv_content, "技师取消订单");
            helper.setText(R.id.tv_amount,"+"+msgBean.amount);
        }

        helper.setText(R.id.tv_time, msgBean.time);
        helper.setText(R.id.tv_remark,msgBean.remark);
        // The remark view is hidden when the remark is null or empty and shown otherwise, so
        // recycled rows stay correct.
        helper.setGone(R.id.tv_remark,TextUtils.isEmpty(msgBean.remark));
    }
}
