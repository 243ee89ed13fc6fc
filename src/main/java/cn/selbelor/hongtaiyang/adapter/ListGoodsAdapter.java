/*
 * Binds service product rows. Each row shows the product, its technician, price, duration, shop,
 * rating stars, sales and distance, plus a nested vertical list of the product's steps. Step and
 * row taps open the service detail, avatar and nickname taps open the technician detail, and the
 * order button opens the booking screen with the whole item. Every tap first passes a login check
 * and stops if that check fails. When need is true, convert sets no row, avatar, nickname or order
 * listeners, but the step list listener is set either way.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.OrderOrderActivity;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.JustGlide;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ListGoodsAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    /**
     * Read on every bind, so a change affects only rows bound after it.
     */
    public boolean need;

    public ListGoodsAdapter(List<GoodsItem> data) {
        super(R.layout.recyleritem_goods_list, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GoodsItem goodsItem) {
        // Items without a productId bind nothing, so their row is hidden and takes no touches.
        if (TextUtils.isEmpty(goodsItem.productId)) {
            baseViewHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Restores visibility on a view that may have been hidden while bound to an item without a
        // productId.
        baseViewHolder.itemView.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = baseViewHolder.getView(R.id.rv_project_list);
        // A new layout manager and adapter are made on each bind, so the nested list always shows
        // exactly this item's steps.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ProjectItemAdapter adapter = new ProjectItemAdapter(goodsItem.steps);
        recyclerView.setAdapter(adapter);

        // A tap on any step opens the product detail and ignores which step index was tapped.
        adapter.setOnItemClickListener((adapter1, view, i) -> {
            if (!BaseActivity.checkLogin(getContext())) {
                return;
            }
            getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
        });

        baseViewHolder.setText(R.id.tv_product_name, goodsItem.productName);
        baseViewHolder.setText(R.id.tv_nickname, goodsItem.nickName);

        ImageView avatar = baseViewHolder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), goodsItem.avatar, avatar);

        ImageView imageView = baseViewHolder.getView(R.id.iv_image);

        MyUtils.log("获取coverImage=" + goodsItem.coverImage);

        JustGlide.justGlide(getContext(), goodsItem.coverImage, imageView);
        baseViewHolder.setText(R.id.tv_product_price, goodsItem.productPrice);
        // The duration is shown as a suffix to the price, so serverDuration 60 gives "/60分钟".
        baseViewHolder.setText(R.id.tv_product_duration, "/" + goodsItem.serverDuration + "分钟");
        baseViewHolder.setText(R.id.tv_shop_name, goodsItem.shopName);
        // The shop name and its background are hidden together when the name is null or empty.
        baseViewHolder.setGone(R.id.tv_shop_name, TextUtils.isEmpty(goodsItem.shopName));
        baseViewHolder.setGone(R.id.iv_shop_bg, TextUtils.isEmpty(goodsItem.shopName));
        // The new tag shows only for the exact string "1"; null or any other value hides it.
        baseViewHolder.setGone(R.id.tv_new, !"1".equals(goodsItem.isnew));

        // "1" means taking orders, and any other non-empty value shows resting. An empty value
        // clears the tag and the status.
        if (!TextUtils.isEmpty(goodsItem.restOrWork)) {
            if (goodsItem.restOrWork.equals("1")) {
                baseViewHolder.setBackgroundResource(R.id.tv_work_tag, R.drawable.working_bg);
                baseViewHolder.setText(R.id.tv_work_tag, "接单中");
                baseViewHolder.setText(R.id.tv_tech_status, "接单中");
                baseViewHolder.setTextColor(R.id.tv_tech_status, Color.parseColor("#f37600"));
            } else {
                baseViewHolder.setBackgroundResource(R.id.tv_work_tag, R.drawable.resting_bg);
                baseViewHolder.setText(R.id.tv_work_tag, "休息中");
                baseViewHolder.setText(R.id.tv_tech_status, "休息中,可预约");
                baseViewHolder.setTextColor(R.id.tv_tech_status,Color.parseColor("#999999"));
            }
        } else {
            // Resource 0 removes a background left by an earlier binding of this recycled view.
            baseViewHolder.setBackgroundResource(R.id.tv_work_tag, 0);
            baseViewHolder.setText(R.id.tv_work_tag, "");
            baseViewHolder.setText(R.id.tv_tech_status, "");
        }

        // avgNum must parse as a number, since null or non-numeric text throws here and stops the
        // bind. Each star lights up once the score reaches its index, so 4.3 lights stars 1–4 and
        // leaves star 5 dark.
        float score = Float.parseFloat(goodsItem.avgNum);
        baseViewHolder.setText(R.id.tv_score, goodsItem.avgNum + "分");
        baseViewHolder.setImageResource(R.id.iv_star_1, score >= 1 ? R.mipmap.star_light : R.mipmap.star_dark);
        baseViewHolder.setImageResource(R.id.iv_star_2, score >= 2 ? R.mipmap.star_light : R.mipmap.star_dark);
        baseViewHolder.setImageResource(R.id.iv_star_3, score >= 3 ? R.mipmap.star_light : R.mipmap.star_dark);
        baseViewHolder.setImageResource(R.id.iv_star_4, score >= 4 ? R.mipmap.star_light : R.mipmap.star_dark);
        baseViewHolder.setImageResource(R.id.iv_star_5, score >= 5 ? R.mipmap.star_light : R.mipmap.star_dark);

        baseViewHolder.setText(R.id.tv_other_info, "已售" + goodsItem.saleCount + "　" + goodsItem.distance);
        if (!need) {

            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    // The avatar and the nickname both lead to the technician screen keyed by
                    // userId, while the row itself uses productId.
                    getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
                }
            });

            baseViewHolder.getView(R.id.tv_nickname).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
                }
            });
            baseViewHolder.getView(R.id.tv_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    // The whole GoodsItem travels as the "data" extra, so its type must be one
                    // that putExtra accepts.
                    getContext().startActivity(new Intent(getContext(), OrderOrderActivity.class).putExtra("data", goodsItem));
                }
            });
        }
    }
}
