package cn.selbelor.hongtaiyang.utils.ossutils;

import java.util.List;

/**
 * Result of a batch upload: the beans of the images uploaded so far.
 */
public interface OssMultiResultCallback {
    void OnOssResultListener(boolean success, List<OssImgResultBean> list);
}
