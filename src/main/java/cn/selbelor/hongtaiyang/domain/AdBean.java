package cn.selbelor.hongtaiyang.domain;

/**
 * Codes are strings, so compare type and moduleType as text, such as "3", not as numbers.
 */
public class AdBean {
    /**
     * 类型 0首页1商家2产品 3外链 4社区
     */
    public String type;

    /**
     * 模块Id
     */
    public String moduleId;

    /**
     * 模块类型1用户2店铺
     */
    public String moduleType;

    /**
     * 图片地址
     */
    public String image;

    /**
     * 如果不为空,轮播类型为链接
     */
    public String url;

    /**
     * 内容
     */
    public String content;

    /**
     * 区分是否是视频
     */
    public boolean isVideo;

}
