/*
 * Lists project description strings in recyleritem_project_item rows. An empty entry becomes a
 * "查看更多>>" link row.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ProjectItemAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public ProjectItemAdapter(List<String> data) {
        super(R.layout.recyleritem_project_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textDesc = helper.getView(R.id.tv_text_desc);
        // TextUtils.isEmpty is true for both null and "", so either one produces the orange link
        // row with v_last_line hidden. Any other string shows in grey with the line visible. Both
        // branches set colour and visibility, so a recycled row is fully reset.
        if (TextUtils.isEmpty(item)){
            textDesc.setTextColor(Color.parseColor("#F37600"));
            textDesc.setText("查看更多>>");
            helper.setGone(R.id.v_last_line,true);
        }else {
            helper.setGone(R.id.v_last_line,false);
            textDesc.setText(item);
            textDesc.setTextColor(Color.parseColor("#666666"));
        }
    }
}
