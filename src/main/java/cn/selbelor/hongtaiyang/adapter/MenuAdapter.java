/*
 * Fills listitem_menu rows from a list of label strings. Each position is paired with an icon from
 * a fixed array, and a formatted balance appears beside the "奖励金" row only.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.framework.MyBaseAdapter;
import cn.selbelor.hongtaiyang.utils.MyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;

import java.util.List;

public class MenuAdapter extends MyBaseAdapter<String> {

	/**
	 * Indexed directly by row position, so the list may hold at most these ten entries; an
	 * eleventh row throws ArrayIndexOutOfBoundsException when bound. The first two entries share
	 * wm_1.
	 */
	private int[] icons = {R.mipmap.wm_1, R.mipmap.wm_1, R.mipmap.wm_2, R.mipmap.wm_3, R.mipmap.wm_4, R.mipmap.wm_5,
			R.mipmap.wm_6, R.mipmap.wm_7, R.mipmap.wm_77, R.mipmap.wm_8};


	public MenuAdapter(Context ctx, List<String> datas) {
		super(ctx, datas);
	}

	@Override
	public BaseViewHolder createViewHolder() {
		return new MenuViewHolder();
	}

	@Override
	public void initItemView(BaseViewHolder convertView, View view) {
		MenuViewHolder holder = (MenuViewHolder) convertView;
		holder.tv_menu = (TextView) view.findViewById(R.id.tv_menu);
		holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
		holder.iv_menu_icon = (ImageView) view.findViewById(R.id.iv_menu_icon);
	}

	@Override
	public void initItemData(BaseViewHolder convertView, int position) {
		MenuViewHolder holder = (MenuViewHolder) convertView;
		holder.iv_menu_icon.setImageResource(icons[position]);
		holder.tv_menu.setText(datas.get(position));
		// Only the "奖励金" row reads userAmount from SpUtils. An empty stored value (the default is
		// "") shows nothing; any other value shows "¥" followed by the MyUtils.get2Point result.
		if (datas.get(position).equals("奖励金")) {
			String userAmount = SpUtils.getString(ctx, "userAmount", "");
			if (TextUtils.isEmpty(userAmount)) {
				holder.tv_text.setText("");
			} else {
				holder.tv_text.setText("¥" + MyUtils.get2Point(userAmount));
			}
		} else {
			// Every other row clears the text, so a balance from an earlier bind never stays on
			// the view.
			holder.tv_text.setText("");
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(ctx, R.layout.listitem_menu, null);
	}

	class MenuViewHolder extends BaseViewHolder {
		TextView tv_menu;
		TextView tv_text;
		ImageView iv_menu_icon;
	}
}
