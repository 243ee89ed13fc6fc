/*
 * Supplies the holder, item view and binding hooks that MyBaseAdapter needs to show CateBean
 * entries as icon-and-name grid cells. createViewHolder makes a MenuViewHolder, and initItemView
 * fills it from the griditem_main_menu view. initItemData then binds the entry at a position and
 * attaches a click that routes to a web page, the store list or a category's goods.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.SyWebActivity2;
import cn.selbelor.hongtaiyang.activity.service.CateGoodsActivity;
import cn.selbelor.hongtaiyang.activity.service.StoreListActivity;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.util.List;

public class MainMenuAdapter extends MyBaseAdapter<CateBean> {

    public MainMenuAdapter(Context ctx, List<CateBean> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MenuViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder convertView, View view) {
        // The cast holds only for holders created by createViewHolder below.
        MenuViewHolder holder = (MenuViewHolder) convertView;
        holder.iv_menu_img = (ImageView) view.findViewById(R.id.iv_menu_img);
        holder.tv_menu_text = (TextView) view.findViewById(R.id.tv_menu_text);

    }

    @Override
    public void initItemData(BaseViewHolder convertView, int position) {
        MenuViewHolder holder = (MenuViewHolder) convertView;
        final CateBean cateBean = datas.get(position);
        JustGlide.justGlide(ctx, cateBean.icon, holder.iv_menu_img);
        holder.tv_menu_text.setText(cateBean.name);
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is tested before id, so an entry with flag "1" opens its url in
                // SyWebActivity2 even if its id is "7". Otherwise id "7" opens StoreListActivity,
                // and every other id opens CateGoodsActivity with id and name extras.
                if (cateBean.flag.equals("1")) {
                    ctx.startActivity(new Intent(ctx, SyWebActivity2.class).putExtra("url", cateBean.url));
                } else if (cateBean.id.equals("7")) {
                    ctx.startActivity(new Intent(ctx, StoreListActivity.class));
                } else {
                    ctx.startActivity(new Intent(ctx, CateGoodsActivity.class).putExtra("id", cateBean.id).putExtra("name", cateBean.name));
                }
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_main_menu, null);
    }

    /**
     * Holds the two child views found in initItemView so initItemData can fill them.
     */
    private class MenuViewHolder extends BaseViewHolder {
        ImageView iv_menu_img;
        TextView tv_menu_text;
    }
}
