/*
 * Shows technicians as grid cells of avatar and nickname, built from griditem_oval_tech views held
 * in ImageViewHolder. Tapping a cell opens that technician's detail page with userId under "id".
 * By default the grid stops at seven cells; setting the public isAll flag lifts the cap. Avatars
 * fall back to def_service.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.TechBean;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.util.List;

public class ShowOvalTechAdapter extends MyBaseAdapter<TechBean> {
    /**
     * Read on every getCount call, so a change takes effect the next time the grid asks for its
     * count.
     */
    public boolean isAll;

    public ShowOvalTechAdapter(Context ctx, List<TechBean> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHolder();
    }

    @Override
    public int getCount() {
        if(isAll){
            return super.getCount();
        }

        // Example: twelve technicians show 7 cells unless isAll is set, in which case all twelve
        // show.
        if (datas.size()>7) {
            return 7;
        }
        return super.getCount();
    }

    @Override
    public void initItemView(BaseViewHolder baseViewHolder, View convertView) {
        ImageViewHolder holder = (ImageViewHolder) baseViewHolder;
        holder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
    }

    @Override
    public void initItemData(BaseViewHolder baseViewHolder, final int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) baseViewHolder;
        JustGlide.justGlide(ctx,datas.get(position).avatar,imageViewHolder.iv_img2,R.mipmap.def_service);
        imageViewHolder.tv_name.setText(datas.get(position).nickName);
        // The listener is set again on each bind, so a recycled cell points at its new position.
        // It reads datas when clicked, so it opens whichever technician is at that position at
        // that moment.
        imageViewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(new Intent(ctx,TechnicianDetailActivity.class).putExtra("id",datas.get(position).userId));

            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx,R.layout.griditem_oval_tech,null);
    }

    private class ImageViewHolder extends BaseViewHolder {
        private ImageView iv_img2;
        private TextView tv_name;
    }
}
