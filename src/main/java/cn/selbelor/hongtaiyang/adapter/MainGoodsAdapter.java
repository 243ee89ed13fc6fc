/*
 * Binds each GoodsItem into a recyleritem_main_goods row. Cover and avatar images load through
 * JustGlide with default mipmaps, text views are filled from the item, and the shop, new-tag and
 * technician status views are switched by the item's string flags. Unless the public need flag is
 * set, the row opens ServiceDetailActivity with productId, and the avatar and nickname both open
 * TechnicianDetailActivity with userId. Each of these taps first calls BaseActivity.checkLogin and
 * stops there if it returns false.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.ServiceDetailActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MainGoodsAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {

    public MainGoodsAdapter(List<GoodsItem> data) {
        super(R.layout.recyleritem_main_goods, data);
    }

    /**
     * When true, convert attaches none of the three click listeners; it is read on every bind, so
     * a change only affects rows bound afterwards.
     */
    public boolean need;

    @Override
    protected void convert(final BaseViewHolder holder, final GoodsItem goodsItem) {
        ImageView iv_image = holder.getView(R.id.iv_image);
        JustGlide.justGlide(getContext(), goodsItem.coverImage, iv_image, R.mipmap.def_service);
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), goodsItem.avatar, iv_avatar, R.mipmap.def_avatar);
        holder.setText(R.id.tv_technician_name, goodsItem.nickName);
        // Score and distance share one view on two lines: avgNum 4.8 with distance "1.2km" gives
        // "4.8分", a line break, then "1.2km".
        holder.setText(R.id.tv_score_length, goodsItem.avgNum + "分\n" + goodsItem.distance);
        holder.setText(R.id.tv_goods_title, goodsItem.productName);
        holder.setText(R.id.tv_price, goodsItem.productPrice);
        // The leading slash makes the duration read after the price, so serverDuration 60 gives
        // "/60分钟".
        holder.setText(R.id.tv_time, "/" + goodsItem.serverDuration + "分钟");
        holder.setText(R.id.tv_sale_count, "已售" + goodsItem.saleCount);
        holder.setText(R.id.tv_shop_name, goodsItem.shopName);
        // The shop name and its background are hidden together whenever shopName is null or empty.
        holder.setGone(R.id.tv_shop_name, TextUtils.isEmpty(goodsItem.shopName));
        holder.setGone(R.id.iv_shop_bg, TextUtils.isEmpty(goodsItem.shopName));
        // The new tag shows only when isnew equals "1"; null or any other value hides it.
        holder.setGone(R.id.tv_new, !"1".equals(goodsItem.isnew));
        // Status "1" shows "接单中" in the theme color; every other value puts the resting background
        // on tv_work_tag and shows "休息中,可预约" in grey.
        if (goodsItem.restOrWork.equals("1")) {
            holder.setText(R.id.tv_technician_status, "接单中");
            holder.setTextColor(R.id.tv_technician_status, ContextCompat.getColor(getContext(), R.color.themeColor));
        } else {
            holder.setBackgroundResource(R.id.tv_work_tag, R.drawable.resting_bg);
            holder.setTextColor(R.id.tv_technician_status, Color.parseColor("#aaaaaa"));
            holder.setText(R.id.tv_technician_status, "休息中,可预约");
        }

        if (!need) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login check runs at tap time rather than bind time, so logging in later
                    // lets the same row navigate without being rebound.
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    getContext().startActivity(new Intent(getContext(), ServiceDetailActivity.class).putExtra("id", goodsItem.productId));
                }
            });
            // The nickname view is fetched here so it can share the avatar's technician-detail
            // behaviour.
            final TextView textView = holder.getView(R.id.tv_technician_name);
            iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseActivity.checkLogin(getContext())) {
                        return;
                    }
                    getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
                }
            });
        }
    }
}
