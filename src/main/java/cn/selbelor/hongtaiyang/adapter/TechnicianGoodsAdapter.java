/*
 * Binds a technician's service products into recycler rows: cover, name, two scores, duration, a
 * split price and sales count, with a divider under every row but the last. Tapping a row opens
 * ServiceDetailActivity with the productId.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TechnicianGoodsAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {
    public TechnicianGoodsAdapter(List<GoodsItem> data) {
        super(R.layout.recyleritem_technician_goods, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GoodsItem goodsItem) {
        ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
        JustGlide.justGlide(getContext(), goodsItem.coverImage, iv_image);
        helper.setText(R.id.tv_product_name, goodsItem.productName);
        helper.setText(R.id.tv_service_score, "服务态度：" + goodsItem.serverNum + "分");
        helper.setText(R.id.tv_tech_score, "专业手法：" + goodsItem.tackNum + "分");
        helper.setText(R.id.tv_product_duration, "/" + goodsItem.serverDuration + "分钟");
        // The price text is parsed as a float and split into a whole part and a fraction shown in
        // two views; for "128.5" intpart is 128 and 0.5 goes to MyUtils.get2PointNo0. A
        // non-numeric or null price throws here.
        float aFloat = Float.parseFloat(goodsItem.productPrice);
        int intpart = (int) aFloat;
        helper.setText(R.id.tv_price_int, String.valueOf(intpart));
        helper.setText(R.id.tv_price_float, MyUtils.get2PointNo0(aFloat - intpart));
        helper.setText(R.id.tv_sale_count, "已售" + goodsItem.saleCount);
        // Hides the divider on the last row: with 5 items the row at position 4 gives 5 == 4 + 1.
        helper.setGone(R.id.v_line, getItemCount() == helper.getLayoutPosition() + 1);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
            }
        });
    }
}
