package cn.selbelor.hongtaiyang.domain;

import cn.selbelor.hongtaiyang.utils.ossutils.OssBean;

/**
 * Whole oss/info response; data holds the STS credentials and the endpoint.
 */
public class OssConfigBean {
    public OssBean data;
}
