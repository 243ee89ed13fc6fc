/*
 * Top-anchored panel of store category tags built from a shared CateBean list, one chip per entry
 * with the isSelect entry highlighted. Tapping an unselected chip moves the selection in the list
 * and on screen, closes the panel and reports the chip's index through DialogCallback.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.weidgt.HorizontalLearLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectStoreCateDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;
    private HorizontalLearLayout hll_tags;
    private List<CateBean> tagList = new ArrayList<>();
    /**
     * The list is kept by reference, so isSelect changes made by select() are seen by the caller.
     */
    public SelectStoreCateDialog(Context context, List<CateBean> tagList, DialogCallback callback) {
        super(context);
        this.callback = callback;
        this.tagList = tagList;
        // hll_tags has no field initializer, so a value set while super(context) ran is kept; it
        // must be non-null by this call.
        setHistoryData();
    }

    public void showDialog(int y) {
        Window dialogWin = dialog.getWindow();
        // Applied before showing so the panel opens at that vertical offset below the top edge.
        dialogWin.getAttributes().y = y;
        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_store_cate, null);
        hll_tags = (HorizontalLearLayout) dialogView.findViewById(R.id.hll_tags);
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
                    // Re-tapping the current selection is ignored and the panel stays open.
                    if(tagList.get(finalI).isSelect){
                        return;
                    }
                    // The selection is stored and restyled before dismissing and before the
                    // callback receives the index.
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
        // Walks every chip so exactly one entry, the tapped one, ends up selected and highlighted.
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
     * Clicks routed here only dismiss the panel; the switch has no cases.
     */
    @Override
    public void onClick(View v) {
        dismissDialog();
        switch (v.getId()){
        }
    }
}
