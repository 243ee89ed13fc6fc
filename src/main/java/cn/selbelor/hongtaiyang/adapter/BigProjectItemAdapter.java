/*
 * Shows a list of text lines with divider views above and below each line. An empty entry becomes
 * an orange "see more" link whose lower divider is hidden.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BigProjectItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * When false, the row at position 0 hides its top divider. When true, every row shows it.
     */
    public boolean firstShow = true;

    public BigProjectItemAdapter(List<String> data) {
        super(R.layout.recyleritem_project_bigger, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String strings) {
        final TextView view = helper.getView(R.id.tv_text_desc);
        // Both branches set the visibility, so a recycled row never keeps the state left by the
        // row it showed before.
        if (!firstShow && helper.getLayoutPosition() == 0) {
            helper.setVisible(R.id.v_first_line, false);
        }else{
            helper.setVisible(R.id.v_first_line, true);
        }
        // An empty or null string is what marks the "see more" row. The text colour is set in both
        // branches so recycled rows get the right one.
        if (TextUtils.isEmpty(strings)) {
            view.setTextColor(Color.parseColor("#F37600"));
            view.setText("查看更多>>");
            helper.setGone(R.id.v_last_line, true);
        } else {
            helper.setGone(R.id.v_last_line, false);
            view.setText(strings);
            view.setTextColor(Color.parseColor("#666666"));
        }
    }
}
