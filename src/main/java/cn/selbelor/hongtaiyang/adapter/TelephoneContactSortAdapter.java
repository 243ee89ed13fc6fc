/*
 * Fills a list of contacts into rows showing only each name, using the MyBaseAdapter holder
 * pattern: getItemView inflates the row layout, createViewHolder supplies a ContactViewHolder,
 * initItemView caches the name view in it, and initItemData writes the name for a position.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.ContactBean;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;

import java.util.List;

public class TelephoneContactSortAdapter extends MyBaseAdapter<ContactBean> {

    public TelephoneContactSortAdapter(Context ctx, List<ContactBean> datas) {
        super(ctx, datas);
    }

    class ContactViewHolder extends BaseViewHolder {
        TextView tv_name;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ContactViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder totalViewHolder, View convertView) {
        // The cast holds because createViewHolder only ever returns ContactViewHolder.
        ContactViewHolder cv = (ContactViewHolder) totalViewHolder;
        cv.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
    }

    @Override
    public void initItemData(BaseViewHolder totalViewHolder, int position) {
        ContactViewHolder cv = (ContactViewHolder) totalViewHolder;
        // Reads from the inherited datas list, so position must be within its bounds.
        cv.tv_name.setText(datas.get(position).name);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listview_telephone_contact_sort, null);
    }
}
