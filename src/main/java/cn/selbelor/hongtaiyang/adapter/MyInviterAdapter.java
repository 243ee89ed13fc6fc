/*
 * Binds each UserBean in the recycleritem_my_inviter list to a row of avatar, nickname, mobile
 * number and time, with no click handling.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.UserBean;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MyInviterAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    public MyInviterAdapter(List<UserBean> data) {
        super(R.layout.recycleritem_my_inviter, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UserBean userBean) {
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        // The three-argument JustGlide call passes no default image, unlike the placeholder form
        // in MainGoodsAdapter.
        JustGlide.justGlide(getContext(), userBean.avatar, iv_avatar);
        holder.setText(R.id.tv_nickname, userBean.nickName);
        holder.setText(R.id.tv_telephone, userBean.mobile);
        holder.setText(R.id.tv_time, userBean.time);
    }
}
