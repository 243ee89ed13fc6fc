/*
 * Adapts InfoBean key/value pairs for a plain ListView through the MyBaseAdapter hooks.
 * getItemView inflates the row, createViewHolder supplies the holder type, initItemView caches the
 * two TextViews, and initItemData fills them from datas at the given position. The holder casts
 * rely on createViewHolder always returning MsgInfoViewHolder.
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

public class DealRecordInfoAdapter extends MyBaseAdapter<InfoBean> {

    public DealRecordInfoAdapter(Context ctx, List<InfoBean> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MsgInfoViewHolder();
    }

    private class MsgInfoViewHolder extends BaseViewHolder {

        /**
         * Set by initItemView and read by initItemData, so views are looked up once per holder
         * rather than on every bind.
         */
        TextView tv_key;
        TextView tv_value;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View v) {
        MsgInfoViewHolder viewHolder = (MsgInfoViewHolder) holder;
        viewHolder.tv_key = (TextView) v.findViewById(R.id.tv_key);
        viewHolder.tv_value = (TextView) v.findViewById(R.id.tv_value);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int position) {
        MsgInfoViewHolder viewHolder = (MsgInfoViewHolder) holder;
        // Reads the position directly from the shared datas list, so the position must be inside
        // that list's bounds.
        InfoBean infoBean = datas.get(position);
        viewHolder.tv_key.setText(infoBean.key);
        viewHolder.tv_value.setText(infoBean.value);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_msg_item_info, null);
    }
}
