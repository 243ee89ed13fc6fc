/*
 * Shows a list of tag strings, one griditem_recommend_tag cell each, through MyBaseAdapter's
 * hooks. Each cell is inflated, its single text view is found into a holder, and the tag text for
 * that position is set on it.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;

import java.util.List;

public class RecommendTagAdapter extends MyBaseAdapter<String> {

    public RecommendTagAdapter(Context ctx, List<String> datas) {
        super(ctx, datas);

    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new RecommendTagViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View convertView) {
        RecommendTagViewHolder recommendTagViewHolder = (RecommendTagViewHolder) holder;
        // This is the only assignment of the holder's field, so initItemData depends on it having
        // run for this holder.
        recommendTagViewHolder.tv_recommend_tag = convertView.findViewById(R.id.tv_recommend_tag);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int i) {
        RecommendTagViewHolder recommendTagViewHolder = (RecommendTagViewHolder) holder;
        // A null entry is passed straight to setText, which shows an empty label.
        String s = datas.get(i);
        recommendTagViewHolder.tv_recommend_tag.setText(s);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_recommend_tag, null);
    }

    private class RecommendTagViewHolder extends BaseViewHolder {
        TextView tv_recommend_tag;
    }
}
