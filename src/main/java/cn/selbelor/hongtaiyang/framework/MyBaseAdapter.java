/*
 * List adapter base built on the view-holder pattern. getView creates a holder and an item view
 * only when no recycled view is offered, and stores the holder in the view's tag. On reuse it
 * takes the holder back from the tag. Item data is rebound through initItemData on every call,
 * whether or not the view is recycled.
 */
package cn.selbelor.hongtaiyang.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;


public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public List<T> datas;
    public Context ctx;

    public MyBaseAdapter(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }

    public List<T> getData() {
        return datas;
    }

    /**
     * Only swaps the list reference; the list redraws after notifyDataSetChanged.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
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
        if (convertView == null) {
            vh = createViewHolder();
            convertView = getItemView();
            initItemView(vh, convertView);
            convertView.setTag(vh);
        } else
            vh = (BaseViewHolder) convertView.getTag();
        // Set on both paths so initItemData always sees the view being returned.
        vh.convertView = convertView;
        initItemData(vh, position);
        return convertView;
    }


    public abstract BaseViewHolder createViewHolder();

    public abstract View getItemView();

    public abstract void initItemView(BaseViewHolder vh, View convertView);

    public abstract void initItemData(BaseViewHolder vh, int position);

}
