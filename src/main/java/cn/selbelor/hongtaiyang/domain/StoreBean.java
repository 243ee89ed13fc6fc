/*
 * A shop listing: hours, distance, address, licences, after-sale phone, images, sales count,
 * recommended flag and the technicians shown as avatars.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class StoreBean {
    public String businessHours; // 营业时间
    public String shopId;
    /**
     * Both shopId and id are kept.
     */
    public String id;
    public String distance; // 距离
    public String shopName;
    public String shopAddress;
    public String businessLic; //营业证
    public String sanitaryPermit; // 卫生许可证
    public String postSaleTel;// 售后电话
    public String shopImage; // 门店图片
    public String shopDynamic; //门店动态
    public List<String> images; // 门店轮播图片
    public String saleCount;
    public boolean isRecommend; // 推荐
    /**
     * Each entry is a TechBean holding only a nickname, user id and avatar.
     */
    public List<TechBean> avatars;
}
