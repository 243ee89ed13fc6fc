/*
 * Shows a list of ReRecommend comments, each with avatar, nickname, time and content, through
 * MyBaseAdapter's hooks. A row is inflated from listitem_rerecommend, and its four views are
 * looked up into a ReRecommendViewHoder. Each bind copies one item's fields into those views,
 * loading the avatar image through JustGlide.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.ReRecommend;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.util.List;

public class ReRecommendAdapter extends MyBaseAdapter<ReRecommend> {

	public ReRecommendAdapter(Context ctx, List<ReRecommend> datas) {
		super(ctx, datas);

	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new ReRecommendViewHoder();
	}

	@Override
	public void initItemView(BaseViewHolder holder, View convertView) {
		// This is the only place the holder's fields are set, so a holder must pass through here
		// before initItemData uses it.
		ReRecommendViewHoder reRecommendViewHoder = (ReRecommendViewHoder) holder;
		reRecommendViewHoder.iv_avatar2 = convertView.findViewById(R.id.iv_avatar2);
		reRecommendViewHoder.tv_nickname2 = convertView.findViewById(R.id.tv_nickname2);
		reRecommendViewHoder.tv_time2 = convertView.findViewById(R.id.tv_time2);
		reRecommendViewHoder.tv_content2 = convertView.findViewById(R.id.tv_content2);

	}

	@Override
	public void initItemData(BaseViewHolder holder, int i) {
		ReRecommendViewHoder reRecommendViewHoder = (ReRecommendViewHoder) holder;
		ReRecommend reRecommend = datas.get(i);
		// JustGlide loads the avatar value into the avatar view using the adapter's context.
		JustGlide.justGlide(ctx, reRecommend.avatar, reRecommendViewHoder.iv_avatar2);
		reRecommendViewHoder.tv_nickname2.setText(reRecommend.nickName);
		reRecommendViewHoder.tv_time2.setText(reRecommend.times);
		reRecommendViewHoder.tv_content2.setText(reRecommend.content);
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_rerecommend, null);
	}

	/**
	 * A plain field holder whose fields stay null until initItemView fills them.
	 */
	private class ReRecommendViewHoder extends BaseViewHolder {
		ImageView iv_avatar2;
		TextView tv_nickname2;
		TextView tv_time2;
		TextView tv_content2;
	}
}
