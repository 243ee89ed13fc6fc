/*
 * Shows order details as key/value rows through MyBaseAdapter's hooks. Each row is inflated from
 * listitem_order_info, its two text views are kept in a private holder, and each bind sets them
 * from one InfoBean.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.InfoBean;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;

import java.util.List;

public class OrderInfoAdapter extends MyBaseAdapter<InfoBean> {

	public OrderInfoAdapter(Context ctx, List<InfoBean> datas) {
		super(ctx, datas);

	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new OrderInfoViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder holder, View convertView) {
		// The holder's fields are assigned only here, so initItemData relies on this having run on
		// the same holder first.
		OrderInfoViewHolder infoViewHolder = (OrderInfoViewHolder) holder;
		infoViewHolder.tv_info_name = convertView.findViewById(R.id.tv_info_name);
		infoViewHolder.tv_info_value = convertView.findViewById(R.id.tv_info_value);
	}

	@Override
	public void initItemData(BaseViewHolder holder, int i) {
		OrderInfoViewHolder infoViewHolder = (OrderInfoViewHolder) holder;
		// Reads from the datas list held by the base adapter, so i must be within its bounds.
		InfoBean infoBean = datas.get(i);
		infoViewHolder.tv_info_name.setText(infoBean.key);
		infoViewHolder.tv_info_value.setText(infoBean.value);
	}

	@Override
	public View getItemView() {
		// The row is inflated with no parent, so the XML root's layout parameters are not resolved
		// against a container.
		return View.inflate(ctx, R.layout.listitem_order_info, null);
	}

	private class OrderInfoViewHolder extends BaseViewHolder {
		TextView tv_info_name;
		TextView tv_info_value;
	}
}
