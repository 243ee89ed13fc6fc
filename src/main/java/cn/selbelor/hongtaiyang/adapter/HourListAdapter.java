/*
 * Shows each string as the text of one hour label row, in list order, with no formatting.
 */
package cn.selbelor.hongtaiyang.adapter;

import cn.selbelor.hongtaiyang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HourListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HourListAdapter(List<String> data) {
        super(R.layout.listitem_hour_point, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        baseViewHolder.setText(R.id.tv_time_p, s);
    }
}
