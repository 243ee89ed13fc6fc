/*
 * Pops up a centred card for one service item (cover image, avatar and name, rating and distance,
 * title, price, duration, sales count and a work-status tag) and reports taps through a
 * DialogCallback. initDialog inflates the layout, keeps the views and wires the click listeners.
 * The constructor then stores the item and callback and calls setUI to fill those views. Any tap
 * on a wired view dismisses the dialog first. It then sends 1 for the card body and 2 for the
 * avatar or name; cancel sends nothing.
 */
package cn.selbelor.hongtaiyang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.framework.BaseDialog;
import cn.selbelor.hongtaiyang.framework.DialogCallback;
import cn.selbelor.hongtaiyang.utils.JustGlide;

/**
 * 服务项目item
 */
public class ServiceDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback callback;
    private GoodsItem clickItem;

    /**
     * These view fields have no initializers on purpose: an initializer would run after
     * super(context) returns and overwrite anything assigned to them during it.
     */
    private ImageView iv_image, iv_avatar;
    private TextView tv_technician_name, tv_score_length, tv_work_tag, tv_goods_title, tv_price, tv_time, tv_sale_count;

    public ServiceDialog(Context context, GoodsItem clickItem, DialogCallback callback) {
        super(context);
        this.callback = callback;
        this.clickItem = clickItem;
        // setUI reads the view fields, so it only works if initDialog has assigned them by this
        // point.
        setUI();
    }

    private void setUI() {
        JustGlide.justGlide(context, clickItem.coverImage, iv_image);
        JustGlide.justGlide(context, clickItem.avatar, iv_avatar);
        tv_technician_name.setText(clickItem.nickName);
        // For avgNum "4.8" and distance "1.2km" this shows "4.8分" on one line and "1.2km" on the
        // next.
        tv_score_length.setText(clickItem.avgNum + "分" + '\n' + clickItem.distance);
        tv_goods_title.setText(clickItem.productName);
        tv_price.setText(clickItem.productPrice);
        tv_time.setText("/" + clickItem.serverDuration + "分钟");
        tv_sale_count.setText("已售" + clickItem.saleCount);
        // Only the exact string "1" selects the taking-orders style; an empty or any other value
        // falls to the resting style.
        if (clickItem.restOrWork.equals("1")) {
            tv_work_tag.setBackgroundResource(R.drawable.working_bg);
            tv_work_tag.setText("接单中");
        } else {
            tv_work_tag.setBackgroundResource(R.drawable.resting_bg);
            tv_work_tag.setText("休息中,可预约");
        }
    }

    @Override
    public Dialog initDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_service_item, null);
        iv_image = inflate.findViewById(R.id.iv_image);
        iv_avatar = inflate.findViewById(R.id.iv_avatar);

        tv_technician_name = inflate.findViewById(R.id.tv_technician_name);
        tv_score_length = inflate.findViewById(R.id.tv_score_length);
        tv_goods_title = inflate.findViewById(R.id.tv_goods_title);
        tv_price = inflate.findViewById(R.id.tv_price);
        tv_time = inflate.findViewById(R.id.tv_time);
        tv_sale_count = inflate.findViewById(R.id.tv_sale_count);
        tv_work_tag = inflate.findViewById(R.id.tv_work_tag);

        tv_score_length.setTextColor(Color.parseColor("#979797"));
        iv_avatar.setOnClickListener(this);
        tv_technician_name.setOnClickListener(this);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.cv_content).setOnClickListener(this);

        return initMatchDialogAlpha(inflate, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
        int i = v.getId();
        if (i == R.id.cv_content) {
            callback.onCallBack(1);
        } else if (i == R.id.iv_avatar || i == R.id.tv_technician_name) {
            callback.onCallBack(2);
        }
    }
}
