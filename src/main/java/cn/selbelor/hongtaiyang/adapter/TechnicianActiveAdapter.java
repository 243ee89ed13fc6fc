/*
 * Binds a technician's activity posts into recycler rows with time, cover image and subtitle. The
 * showType field picks the kind of post: "1" means an image post and any other value a video post,
 * and that choice both hides or shows the video icon and decides which screen a tap opens.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.domain.ActiveBean;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TechnicianActiveAdapter extends BaseQuickAdapter<ActiveBean, BaseViewHolder> {
    public TechnicianActiveAdapter(List<ActiveBean> data) {
        super(R.layout.recyleritem_technician_active, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ActiveBean activeBean) {
        helper.setText(R.id.tv_time, activeBean.time);
        ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
        JustGlide.justGlide(getContext(), activeBean.image, iv_img, R.mipmap.def_service);
        helper.setText(R.id.tv_sub, activeBean.subTitle);
        // showType is dereferenced directly, so it must not be null; the video icon is shown for
        // every value other than "1".
        if (!activeBean.showType.equals("1")) {
            helper.setGone(R.id.iv_video_icon, false);
        } else {
            helper.setGone(R.id.iv_video_icon, true);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image posts pass the whole urls list to the image viewer; video posts pass only
                // the first url, so urls needs at least one entry for them.
                if (activeBean.showType.equals("1")) {
                    getContext().startActivity(new Intent(getContext(), WatchActiveImageActivity.class).putExtra("path", activeBean.urls).putExtra("content", activeBean.content));
                } else {
                    getContext().startActivity(new Intent(getContext(), JustVideoPlayActivity.class).putExtra("url", activeBean.urls.get(0)).putExtra("content", activeBean.content));
                }
            }
        });

    }
}
