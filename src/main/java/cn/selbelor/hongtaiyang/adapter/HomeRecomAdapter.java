/*
 * Fills each recommendation row with the same fixed texts and ignores the bound string, so only
 * the number of items changes what appears.
 */
package cn.selbelor.hongtaiyang.adapter;

import cn.selbelor.hongtaiyang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class HomeRecomAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HomeRecomAdapter() {
        // No list is passed here, so rows appear only once items are added through the base
        // adapter.
        super(R.layout.item_home_recom);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        baseViewHolder.setText(R.id.tv_title, "单人背部开背+背部拔罐")
                .setText(R.id.tv_store_name, "水世界")
                .setText(R.id.tv_name, "李斯贝斯")
                .setText(R.id.tv_tag, "新")
                .setText(R.id.tv_price, "228")
                .setText(R.id.tv_time, "/220分钟")
                .setText(R.id.tv_rate, "4.3分")
                .setText(R.id.tv_sold, "已售490")
                .setText(R.id.tv_distance, "3.6km")
                .setText(R.id.tv_menu, "下单预约");
    }
}
