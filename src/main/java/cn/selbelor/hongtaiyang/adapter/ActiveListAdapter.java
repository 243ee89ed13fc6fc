/*
 * Binds each activity post to a row showing the author's avatar, nickname, score, text, a date cut
 * to ten characters and a grid of its media URLs. Tapping the avatar or the nickname opens the
 * author's technician detail page by userId. Tapping anywhere else on the row opens either a
 * viewer for the whole URL list or a video player for the first URL, depending on showType.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.activity.service.TechnicianDetailActivity;
import cn.selbelor.hongtaiyang.domain.ActiveBean;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ActiveListAdapter extends BaseQuickAdapter<ActiveBean, BaseViewHolder> {
    public ActiveListAdapter(List<ActiveBean> data) {
        super(R.layout.recyleritem_active_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ActiveBean goodsItem) {
        // A fresh JustShowImageAdapter is built on every bind, so a recycled row never keeps the
        // grid contents of the post it showed before. The last argument is true only when showType
        // is exactly "0", and showType must be non-null or equals throws.
        GridView gridView = helper.getView(R.id.gv_imgs);
        JustShowImageAdapter adapter = new JustShowImageAdapter(getContext(), goodsItem.urls, false, goodsItem.showType.equals("0"));
        gridView.setAdapter(adapter);
        final ImageView imageView = helper.getView(R.id.iv_avatar);
        JustGlide.justGlide(getContext(), goodsItem.avatar, imageView, R.mipmap.def_avatar);
        helper.setText(R.id.tv_nickname, goodsItem.nickNames);
        helper.setText(R.id.tv_score, goodsItem.avgNum + "评分");
        helper.setText(R.id.tv_content, goodsItem.content);
        // Keeps only the first ten characters of longer time strings, so a 19-character value
        // shows just its leading 10, while shorter strings pass through unchanged.
        helper.setText(R.id.tv_time, goodsItem.time.length() > 10 ? goodsItem.time.substring(0, 10) : goodsItem.time);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
            }
        });
        helper.getView(R.id.tv_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), TechnicianDetailActivity.class).putExtra("id", goodsItem.userId));
            }
        });
        // The post is captured in the listener, so the click acts on the item bound here. Only
        // showType "1" sends the full urls list to the image viewer; any other value treats the
        // post as a video and reads urls.get(0), which needs at least one URL.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsItem.showType.equals("1")){
                    getContext().startActivity( new Intent(getContext(), WatchActiveImageActivity.class).putExtra("path", goodsItem.urls).putExtra("content", goodsItem.content));
                }else{
                    getContext().startActivity( new Intent(getContext(), JustVideoPlayActivity.class).putExtra("url", goodsItem.urls.get(0)).putExtra("content", goodsItem.content));

                }
            }
        });
    }
}
