/*
 * Holder base: both adapters set convertView, and MyBaseAdapter2 also sets position.
 */
package cn.selbelor.hongtaiyang.framework;

import android.view.View;


public abstract class  BaseViewHolder {
    public View convertView;
    public int position;
}
