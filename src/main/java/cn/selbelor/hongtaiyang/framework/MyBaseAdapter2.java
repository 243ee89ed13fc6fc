/*
 * Uses the same view-holder flow as MyBaseAdapter, with two differences. getItemView receives the
 * position, and the holder's position field is refreshed on every call, for new views and for
 * recycled ones.
 */
package cn.selbelor.hongtaiyang.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter2<T> extends BaseAdapter {
    public List<T> datas;
    public Context ctx;

    public MyBaseAdapter2(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }

    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder vh;
        View itemView;
        if (convertView == null) {
            vh = createViewHolder();
            // Written on both paths because a recycled view's holder still carries the position it
            // last showed; a row first built for 0 and then reused for 7 must read 7.
            vh.position = position;
            // The position only shapes a view when it is first built; a recycled view keeps
            // whatever getItemView made for an earlier position.
            itemView = getItemView(position);
            initItemView(vh, itemView);
            itemView.setTag(vh);
        } else {
            vh = (BaseViewHolder) convertView.getTag();
            vh.position = position;
            itemView = convertView;
        }
        vh.convertView = itemView;
        initItemData(vh, position);
        return itemView;
    }


    public abstract BaseViewHolder createViewHolder();

    public abstract View getItemView(int position);

    public abstract void initItemView(BaseViewHolder vh, View convertView);

    public abstract void initItemData(BaseViewHolder vh, int position);

}
