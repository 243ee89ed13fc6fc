/*
 * Binds each store entry into a recycler row: it loads the store image, name, recommend tag and a
 * sales-and-distance line, and fills a nested grid of technician avatars through
 * ShowOvalImageAdapter. Tapping the row, an avatar in the grid or the click layout view opens
 * StoreDetailActivity with the same shopId under the "id" extra.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.StoreDetailActivity;
import cn.selbelor.hongtaiyang.domain.StoreBean;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class StoreListAdapter extends BaseQuickAdapter<StoreBean, BaseViewHolder> {
    public StoreListAdapter(List<StoreBean> data) {
        super(R.layout.recyleritem_store_list, data);
    }
    public boolean need;
    @Override
    protected void convert(BaseViewHolder helper, final StoreBean goodsItem) {
        ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
        JustGlide.justGlide(getContext(), goodsItem.shopImage, iv_image);
        helper.setText(R.id.tv_store_name, goodsItem.shopName);
        // setVisible hides the tag as INVISIBLE rather than GONE, so the tag keeps its space in
        // the layout when the store is not recommended.
        helper.setVisible(R.id.iv_recommend_tag, goodsItem.isRecommend);
        helper.setText(R.id.tv_sale_count_and_distance, "已售" + goodsItem.saleCount + "　　" + goodsItem.distance + "km");
        GridView gv_store_technician = (GridView) helper.getView(R.id.gv_store_technician);
        // A new avatar adapter is built on every bind, so a recycled row never keeps the previous
        // store's avatars.
        gv_store_technician.setAdapter(new ShowOvalImageAdapter(getContext(), goodsItem.avatars));
        // An avatar tap leads to the same store detail page as the row, not to a page for that
        // technician.
        gv_store_technician.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getContext().startActivity(new Intent(getContext(), StoreDetailActivity.class).putExtra("id", goodsItem.shopId));
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), StoreDetailActivity.class).putExtra("id", goodsItem.shopId));
            }
        });
        helper.getView(R.id.v_click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), StoreDetailActivity.class).putExtra("id", goodsItem.shopId));
            }
        });
    }
}
