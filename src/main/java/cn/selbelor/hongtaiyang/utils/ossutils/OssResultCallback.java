package cn.selbelor.hongtaiyang.utils.ossutils;

/**
 * Result of a single upload, delivered on the UI thread.
 */
public interface OssResultCallback {
    void OnOssResultListener(boolean success, OssImgResultBean item);
}
