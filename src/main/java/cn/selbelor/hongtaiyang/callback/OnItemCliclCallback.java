/*
 * Callback contract that reports which list position was clicked, by index.
 */
package cn.selbelor.hongtaiyang.callback;

public interface OnItemCliclCallback {
    void onItemClick(int position);
}
