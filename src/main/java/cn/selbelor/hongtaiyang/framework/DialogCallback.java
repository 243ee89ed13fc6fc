/*
 * Single callback through which a dialog reports a result code and any extra values.
 */
package cn.selbelor.hongtaiyang.framework;

public interface DialogCallback {
    public void onCallBack(int code,Object... objs);
}
