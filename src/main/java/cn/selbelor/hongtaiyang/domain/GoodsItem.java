/*
 * Serializable data for one service item: product and provider details, location, prices, status
 * flags and nested lists of slider images and recommended products. Both nested types also
 * implement Serializable, which Java serialization needs for the elements of these lists. The
 * no-arg constructor leaves many strings defaulted to empty and the lists as empty ArrayLists.
 * toString prints each field, nesting the lists' own toString output.
 */
package cn.selbelor.hongtaiyang.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务item
 */
public class GoodsItem implements Serializable {
    //商品ID
    public String productId;
    //头像
    public String avatar;
    //封面图片
    public String coverImage;
    //昵称
    public String nickName;
    //好评率
    public String avgNum = "";
    //距离
    public String distance = "";
    //简介文字
    public String imgFile;
    // 轮播图
    public List<SliderImgesBean> sliderImges = new ArrayList<>();
    /**
     * Starts as an empty list, like sliderImges and steps, so a fresh item can be iterated without
     * a null check.
     */
    public List<ProRecommendBean> proRecommend = new ArrayList<>();
    //商品名称
    public String productName;
    //现价
    public String productPrice;
    //持续时间
    public String serverDuration;
    //销量
    public String saleCount;
    //店铺Id
    public String userId = "";
    //纬度
    public double lat;
    //经度
    public double lng;


    public String serverNum; //服务次数
    public String tackNum; //收藏量
    public List<String> steps = new ArrayList<>(); //步骤
    public String selfInfo = ""; //个人详情
    public String colleconId = "";
    /**
     * This is a boolean here, while ProRecommendBean holds its isQuick as a String.
     */
    public boolean isQuick = false; //是否是秒服务

    /**
     * ServiceDialog calls equals on this, so the empty default keeps a fresh item from throwing
     * there.
     */
    public String restOrWork = ""; //是否接单中  1接单中  其他为休息中

    /**
     *  "isOwn": true,   //true 是自己项目  false 推荐项目
     *  "ownPrice": "¥ 1399",   //自己项目原价
     *  "projectPrice": "¥ 1399", //推荐项目原价
     *  "projectServerPrice":"1399", //推荐项目服务价
     *  "useRule": "使用规则", //使用规则
     */
    public boolean isOwn;
    /**
     * Defaulting to empty means concatenating these into display text never prints "null" for a
     * fresh item.
     */
    public String ownPrice = "";
    public String projectPrice = "";
    public String projectServerPrice = "";
    public String useRule = "";

    public String shopId = "";
    public String isnew;
    public String shopName = "";

    public boolean isCheck = false; //列表筛选展示的服务项目品选中状态

    /**
     * The field initializers above run whenever this constructor is called.
     */
    public GoodsItem() {
    }

    /**
     * Image entry for sliderImges. Its only constructor takes uid, name and url, so there is no
     * no-arg way to build one.
     */
    public static class SliderImgesBean implements Serializable {
        /**
         * uid : 产品图片ID
         * name : 图片名称
         * url :  图片地址
         */

        public String uid;
        public String name;
        public String url;

        /**
         * Stores the three values as given, with no checks for null or empty.
         */
        public SliderImgesBean(String uid, String name, String url) {
            this.uid = uid;
            this.name = name;
            this.url = url;
        }

        @Override
        public String toString() {
            return "SliderImgesBean{" +
                    "uid='" + uid + '\'' +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Recommended-product entry for proRecommend. Every field except select is a String, so
     * numeric values such as saleCount stay text until parsed.
     */
    public static class ProRecommendBean implements Serializable {
        /**
         * coverImage : 商品图片
         * imgsIntroduce : 商品文字
         * isQuick : 是否有秒服务
         * productId : 商品ID
         * productName : 商品名称
         * productPrice : 商品价格
         * saleCount : 商品销量
         * serverDuration : 持续时间
         * serverNum : 服务次数
         * serviceDetils : 服务细节
         * serviceEffect : 服务效果
         * tackNum : 收藏量
         */

        public boolean select = false;  // 自己增加的参数，方便处理服务细节商品选中Item状态

        public String coverImage;
        public String imgsIntroduce;
        public String isQuick;
        public String productId;
        public String productName;
        public String productPrice;
        public String saleCount;
        public String serverDuration;
        public String serverNum;
        public String serviceDetils;
        public String serviceEffect;
        public String tackNum;

        /**
         * Takes twelve String parameters in field order. The compiler cannot catch two swapped
         * arguments, so match call sites against this order. select is not a parameter and starts
         * false.
         */
        public ProRecommendBean(String coverImage, String imgsIntroduce, String isQuick, String productId,
                                String productName, String productPrice, String saleCount, String serverDuration,
                                String serverNum, String serviceDetils, String serviceEffect, String tackNum) {
            this.coverImage = coverImage;
            this.imgsIntroduce = imgsIntroduce;
            this.isQuick = isQuick;
            this.productId = productId;
            this.productName = productName;
            this.productPrice = productPrice;
            this.saleCount = saleCount;
            this.serverDuration = serverDuration;
            this.serverNum = serverNum;
            this.serviceDetils = serviceDetils;
            this.serviceEffect = serviceEffect;
            this.tackNum = tackNum;
        }

        @Override
        public String toString() {
            // select is a boolean but is still printed inside quotes, like the String fields.
            return "ProRecommendBean{" +
                    "coverImage='" + coverImage + '\'' +
                    ", imgsIntroduce='" + imgsIntroduce + '\'' +
                    ", isQuick='" + isQuick + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productPrice='" + productPrice + '\'' +
                    ", saleCount='" + saleCount + '\'' +
                    ", serverDuration='" + serverDuration + '\'' +
                    ", serverNum='" + serverNum + '\'' +
                    ", serviceDetils='" + serviceDetils + '\'' +
                    ", serviceEffect='" + serviceEffect + '\'' +
                    ", tackNum='" + tackNum + '\'' +
                    ", select='" + select + '\'' +
                    '}';
        }

    }

    @Override
    public String toString() {
        // lat, lng, steps, isQuick and isOwn print without quotes. The two bean lists print in
        // quotes around their elements' own toString output.
        return "GoodsItem{" +
                "productId='" + productId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avgNum='" + avgNum + '\'' +
                ", distance='" + distance + '\'' +
                ", imgFile='" + imgFile + '\'' +
                ", sliderImges='" + sliderImges + '\'' +
                ", proRecommend='" + proRecommend + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", serverDuration='" + serverDuration + '\'' +
                ", saleCount='" + saleCount + '\'' +
                ", userId='" + userId + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", serverNum='" + serverNum + '\'' +
                ", tackNum='" + tackNum + '\'' +
                ", steps=" + steps +
                ", selfInfo='" + selfInfo + '\'' +
                ", colleconId='" + colleconId + '\'' +
                ", isQuick=" + isQuick +
                ", restOrWork='" + restOrWork + '\'' +
                ", isOwn=" + isOwn +
                ", ownPrice='" + ownPrice + '\'' +
                ", projectPrice='" + projectPrice + '\'' +
                ", projectServerPrice='" + projectServerPrice + '\'' +
                ", useRule='" + useRule + '\'' +
                ", shopId='" + shopId + '\'' +
                ", isnew='" + isnew + '\'' +
                ", shopName='" + shopName + '\'' +
                '}';
    }

}
