/*
 * Draws a row of hour cells for WorkDay items and marks the selected ones with the rect image.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.WorkDay;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

//需要判断显示/隐藏的点
public class HourWorkAdapter extends BaseQuickAdapter<WorkDay, BaseViewHolder> {

    public HourWorkAdapter(List<WorkDay> data) {
        super(R.layout.griditem_hour_rect, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, WorkDay workDay) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_rect);
        if (workDay.isSelect) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so unselected cells stay the
            // same size as selected ones.
            imageView.setVisibility(View.INVISIBLE);
        }

        // v_last is shown only on the last item. With 5 items, position 4 shows it and positions
        // 0–3 hide it.
        baseViewHolder.setGone(R.id.v_last, baseViewHolder.getLayoutPosition() == getItemCount() - 1 ? false : true);
    }

}
