/*
 * Shows a top-anchored panel of category tags plus a row of sort options. The constructor inflates
 * tag chips from a shared list of CateBean, highlighting the one marked isSelect. Tapping an
 * unselected tag moves the selection, closes the panel and reports the tag's index through
 * DialogCallback. Callers set the public fields flag and directionType before showDialog(int),
 * which then recolors the sort labels and swaps the icons to match.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.weidgt.HorizontalLearLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectCateDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;
    private HorizontalLearLayout hll_tags;
    /**
     * Replaced by the constructor argument, so the dialog edits the caller's CateBean objects in
     * place; selection changes are visible to the caller.
     */
    private List<CateBean> tagList = new ArrayList<>();
    private TextView tv_all_sort,tv_near_sort,tv_recommend_sort,tv_price_sort;
    private ImageView iv_change_direction,iv_price_sort;
    /**
     * flag picks the highlighted sort label (0 to 4, with 3 and 4 both on the price label);
     * directionType 0 shows the vertical icon, any other value the grid icon.
     */
    public int flag,directionType;
    public SelectCateDialog(Context context, List<CateBean> tagList, DialogCallback callback) {
        super(context);
        this.callback = callback;
        this.tagList = tagList;
        // hll_tags must already be inflated here. It has no field initializer, so a value assigned
        // during super(context) survives, while tagList's initializer runs afterward and is then
        // overwritten by the argument.
        setHistoryData();
    }

    public void showDialog(int y) {
        Window dialogWin = dialog.getWindow();
        // The y offset is set on the window attributes before showing; with Gravity.TOP it is
        // measured down from the top edge.
        dialogWin.getAttributes().y = y;
        super.showDialog();
        // Runs after showDialog so that flag and directionType values changed by the caller since
        // the last show are reflected each time.
        selectSort();
    }

    private void selectSort() {
        if(directionType == 0){
            iv_change_direction.setImageResource(R.drawable.ic_home_vertical);
        }else {
            iv_change_direction.setImageResource(R.drawable.ic_home_grid);
        }
        tv_all_sort.setTextColor(Color.parseColor(flag == 0 ? "#F37600":"#333333"));
        tv_near_sort.setTextColor(Color.parseColor(flag == 1 ? "#F37600":"#333333"));
        tv_recommend_sort.setTextColor(Color.parseColor(flag == 2 ? "#F37600":"#333333"));
        // Price label is highlighted for both price states; the arrow icon below then tells them
        // apart.
        tv_price_sort.setTextColor(Color.parseColor(flag == 3 || flag == 4? "#F37600":"#333333"));
        // Example: flag 4 colors only tv_price_sort and shows price_down; flag 1 colors
        // tv_near_sort and resets the price icon to price_normal.
        if(flag == 3){
            iv_price_sort.setImageResource(R.mipmap.price_up);
        }else if(flag == 4){
            iv_price_sort.setImageResource(R.mipmap.price_down);
        }else {
            iv_price_sort.setImageResource(R.mipmap.price_normal);
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_cate, null);
        hll_tags = (HorizontalLearLayout) dialogView.findViewById(R.id.hll_tags);
        tv_all_sort = (TextView) dialogView.findViewById(R.id.tv_all_sort);
        tv_near_sort = (TextView) dialogView.findViewById(R.id.tv_near_sort);
        tv_recommend_sort = (TextView) dialogView.findViewById(R.id.tv_recommend_sort);
        tv_price_sort = (TextView) dialogView.findViewById(R.id.tv_price_sort);
        iv_price_sort = (ImageView) dialogView.findViewById(R.id.iv_price_sort);
        iv_change_direction = (ImageView) dialogView.findViewById(R.id.iv_change_direction);
        return initMatchDialog(dialogView, context, Gravity.TOP, android.R.style.Animation_InputMethod);
    }

    //设置分类标签
    private void setHistoryData() {
        hll_tags.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View tagView = View.inflate(context, R.layout.linearitem_search_text, null);
            TextView tvTag = (TextView) tagView.findViewById(R.id.tv_word_content);
            tvTag.setText(tagList.get(i).name);
            tvTag.setBackgroundResource(R.drawable.cf2_round);
            tvTag.setTextColor(Color.parseColor("#333333"));

            if(tagList.get(i).isSelect){
                tvTag.setTextColor(Color.parseColor("#F37600"));
                tvTag.setBackgroundResource(R.drawable.theme_line_round);
            }else {
                tvTag.setBackgroundResource(R.drawable.cf2_round);
                tvTag.setTextColor(Color.parseColor("#333333"));
            }
            final int finalI = i;
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tag that is already selected does nothing and leaves the panel
                    // open; no callback fires.
                    if(tagList.get(finalI).isSelect){
                        return;
                    }
                    // Order matters: the model and chip styles update first, then the panel
                    // closes, then the callback receives the new index.
                    select(finalI);
                    dismissDialog();
                    if(callback != null) callback.onCallBack(finalI);
                }
            });
            hll_tags.addView(tagView);
        }
    }
    /**
     * 选中
     * @param index
     */
    private void select(int index){
        // Relies on the child count matching tagList's size; exactly one entry ends with isSelect
        // true.
        for (int i = 0; i < hll_tags.getChildCount(); i++) {
            TextView tvTag = (TextView) hll_tags.getChildAt(i).findViewById(R.id.tv_word_content);
            if(i == index){
                tagList.get(i).isSelect = true;
                tvTag.setTextColor(Color.parseColor("#F37600"));
                tvTag.setBackgroundResource(R.drawable.theme_line_round);
            }else {
                tagList.get(i).isSelect = false;
                tvTag.setBackgroundResource(R.drawable.cf2_round);
                tvTag.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
    /**
     * Every click routed here only closes the panel; the switch has no cases.
     */
    @Override
    public void onClick(View v) {
        dismissDialog();
        switch (v.getId()){
        }
    }
}
