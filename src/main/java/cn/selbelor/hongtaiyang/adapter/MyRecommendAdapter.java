/*
 * Binds each RecommendBean to a recommendation row that holds an image grid, a nested list of the
 * bean's reRecommends, a divider, and reply and edit buttons that open other screens. Every bind
 * builds new adapters for both inner views, so a recycled row never shows a previous item's data.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.ReplyActivity;
import cn.selbelor.hongtaiyang.activity.order.OrderRecommendActivity;
import cn.selbelor.hongtaiyang.domain.RecommendBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyRecommendAdapter extends BaseQuickAdapter<RecommendBean, BaseViewHolder> {

    /**
     * Three empty entries, filled in the constructor, are shared by every row's image grid; grid
     * contents do not come from the bean.
     */
    private List<String> moniData = new ArrayList<>();

    public MyRecommendAdapter(List<RecommendBean> datas) {
        super(R.layout.recyleritem_my_recommend, datas);

        moniData.add("");
        moniData.add("");
        moniData.add("");
    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendBean recommendBean) {

        GridView gv_recommend_images = holder.getView(R.id.gv_recommend_images);
        JustShowImageAdapter justShowImageAdapter = new JustShowImageAdapter(getContext(), moniData, true, false);
        gv_recommend_images.setAdapter(justShowImageAdapter);

        // The divider is hidden only on the final row: with 5 items, position 4 gives 4 + 1 == 5.
        holder.setGone(R.id.v_line, getItemCount() == holder.getLayoutPosition() + 1);

        ListView lv_second_recommends = holder.getView(R.id.lv_second_recommends);
        lv_second_recommends.setAdapter(new ReRecommendAdapter(getContext(), recommendBean.reRecommends));

        holder.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the reply screen is not told which row was
                // tapped.
                getContext().startActivity(new Intent(getContext(), ReplyActivity.class));
            }
        });

        holder.getView(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), OrderRecommendActivity.class));
            }
        });
    }
}
