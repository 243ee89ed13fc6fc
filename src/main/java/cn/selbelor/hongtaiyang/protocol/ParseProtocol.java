/*
 * Converts server JSON into the app's domain beans, such as goods, categories, reviews, posts,
 * addresses, orders, users and stores. Every method is static and keeps no state. List parsers
 * walk the array in index order and build one bean per element, so an element that is not an
 * object throws and aborts the whole list. Missing keys are read with opt accessors and fall back
 * to "", NaN or 0, while nested JSON stored as text is re-parsed and may throw JSONException to
 * the caller. parseStoreList delegates each element to parseStoreDetail, and parseOrderDetail also
 * pushes the sales and waiter profiles into the RongIM user info cache.
 */
package cn.selbelor.hongtaiyang.protocol;

import android.net.Uri;
import android.text.TextUtils;

import cn.selbelor.hongtaiyang.domain.ActiveBean;
import cn.selbelor.hongtaiyang.domain.AddressBean;
import cn.selbelor.hongtaiyang.domain.CateBean;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MsgBean;
import cn.selbelor.hongtaiyang.domain.OrderItem;
import cn.selbelor.hongtaiyang.domain.ReRecommend;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.domain.RecordBean;
import cn.selbelor.hongtaiyang.domain.StoreBean;
import cn.selbelor.hongtaiyang.domain.TechBean;
import cn.selbelor.hongtaiyang.domain.UserBean;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json的工具类
 */
public class ParseProtocol {
    /**
     * 解析商品列表
     */
    public static List<GoodsItem> parseGoods(JSONArray array) throws JSONException {
        // Builds one GoodsItem per array element, in array order; an empty array yields an empty
        // list.
        List<GoodsItem> items = new ArrayList<>();
        GoodsItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new GoodsItem();
            // optString returns an empty string for a missing key, so absent fields arrive as ""
            // rather than null.
            item.productId = obj.optString("productId");
            item.userId = obj.optString("userId");
            item.avatar = obj.optString("avatar");
            item.coverImage = obj.optString("coverImage");
            item.nickName = obj.optString("nickName");
            item.avgNum = obj.optString("avgNum");
            item.imgFile = obj.optString("imgFile");
            // The raw sliderImges text is wrapped whole in a single SliderImgesBean beside two
            // empty strings; it is not parsed here, and one bean is appended to the list the item
            // already holds.
            item.sliderImges.add(new GoodsItem.SliderImgesBean("", "", obj.optString("sliderImges")));
            // The raw distance is divided by 1000 before MyUtils.get1Point formats it and "km" is
            // appended, so 2345 becomes 2.345 before formatting. A missing distance gives NaN from
            // optDouble, and NaN is what reaches get1Point.
            item.distance = MyUtils.get1Point(obj.optDouble("distance") / 1000) + "km";
            item.productName = obj.optString("productName");
            item.productPrice = obj.optString("productPrice");
            item.serverDuration = obj.optString("serverDuration");
            item.saleCount = obj.optString("saleCount");
            item.lat = obj.optDouble("lat");
            // The JSON key is "lon" while the field is lng.
            item.lng = obj.optDouble("lon");
            item.restOrWork = obj.optString("restOrWork");
            item.isnew = obj.optString("isnew");
            item.shopName = obj.optString("shopName");
            // Only the exact text "1" counts as true; a number 1 also passes because optString
            // turns it into "1", but "true" gives false.
            item.isOwn = obj.optString("isOwn").equals("1");
            item.projectPrice = obj.optString("projectPrice");
            item.projectServerPrice = obj.optString("projectServerPrice");
            item.steps=new ArrayList<>();
            // remark holds a JSON array of objects encoded as text; reading it through optString
            // also covers a nested array, since optString then returns the array's JSON text. Text
            // that is not a valid array makes the constructor throw JSONException.
            if(!TextUtils.isEmpty(obj.optString("remark"))){
                JSONArray jsonArray=new JSONArray(obj.optString("remark"));
                // At most the first two flow entries are kept in this list view, so for a
                // five-step remark only steps 0 and 1 are copied.
                for (int j = 0; j < jsonArray.length()&&j<2; j++) {
                    JSONObject jsonObject=jsonArray.getJSONObject(j);
                    item.steps.add(jsonObject.optString("flow"));
                }
            }
            // An empty string is always appended after the flows, so steps holds one to three
            // entries here, for example ["a","b",""] for a two-step remark and [""] when remark is
            // missing.
            item.steps.add("");
            items.add(item);
        }
        return items;
    }

    /**
     * 解析 单个商品
     */
    public static GoodsItem parseSingleGoods(JSONObject obj) throws JSONException {
        // Unlike parseGoods, this reads the cover from productImage, adds isQuick, ownPrice,
        // useRule, optional services and shop data, and keeps every remark flow.
        GoodsItem item = new GoodsItem();
        item.productId = obj.optString("productId");
        item.userId = obj.optString("userId");
        item.avatar = obj.optString("avatar");

        // productImage may hold one image object or an array of them as text; any other non-empty
        // text matches neither branch and leaves coverImage untouched.
        String s = obj.optString("productImage");
        if (!TextUtils.isEmpty(s)) {
            if (s.startsWith("{")) {
                JSONObject obj1 = new JSONObject(s);
                item.coverImage = obj1.optString("url");
            } else if (s.startsWith("[")) {
                JSONArray array1 = new JSONArray(s);
                // The loop walks the whole array but reads only index 0, so coverImage is the
                // first image's url; an empty array leaves coverImage unset.
                for (int i = 0; i < array1.length(); i++) {
                    if (i == 0) {
                        JSONObject obj1 = array1.getJSONObject(i);
                        item.coverImage = obj1.optString("url");
                    }
                }
            }
        }
        item.nickName = obj.optString("nickName");
        item.avgNum = obj.optString("avgNum");
        // isQuick is true only when the value reads as "1".
        item.isQuick = obj.optString("isQuick").equals("1");
        item.distance = MyUtils.get1Point(obj.optDouble("distance") / 1000) + "km";
        item.productName = obj.optString("productName");
        item.productPrice = obj.optString("productPrice");
        item.serverDuration = obj.optString("serverDuration");
        item.saleCount = obj.optString("saleCount");
        item.lat = obj.optDouble("lat");
        item.lng = obj.optDouble("lon");
        item.restOrWork = obj.optString("restOrWork");
        item.isOwn = obj.optString("isOwn").equals("1");
        item.ownPrice = obj.optString("ownPrice");
        item.projectPrice = obj.optString("projectPrice");
        item.projectServerPrice = obj.optString("projectServerPrice");
        item.useRule = obj.optString("useRule");
        item.sliderImges.add(new GoodsItem.SliderImgesBean("", "", obj.optString("sliderImges")));
        MyUtils.log("解析完SliderImges=" + item.sliderImges);
        // optJSONArray returns null when the key is missing or not an array, and the loop
        // condition checks null before length, so a missing list just adds nothing.
        JSONArray array1 = obj.optJSONArray("proRecommend");//可选服务
        MyUtils.log("解析可选服务proRecommend=" + array1);
        for (int i = 0; array1 != null && i < array1.length(); i++) {
            JSONObject obj2 = array1.getJSONObject(i);
            // Each optional service is copied into a ProRecommendBean in the constructor's
            // argument order; all values are read as strings, including isQuick and the counts.
            item.proRecommend.add(new GoodsItem.ProRecommendBean(obj2.optString("coverImage"), obj2.optString("imgsIntroduce"),
                    obj2.optString("isQuick"), obj2.optString("productId"), obj2.optString("productName"),
                    obj2.optString("productPrice"), obj2.optString("saleCount"), obj2.optString("serverDuration"),
                    obj2.optString("serverNum"), obj2.optString("serviceDetils"), obj2.optString("serviceEffect"), obj2.optString("tackNum")));
        }

        //店铺详情
        String s1 = obj.optString("shopEm");
        // shopEm is a JSON object encoded as text. When present it supplies shopId and shopName,
        // and malformed text throws JSONException out of the method. When absent, both fields keep
        // their defaults.
        if (!TextUtils.isEmpty(s1)) {
            JSONObject obj1 = new JSONObject(s1);
            item.shopId = obj1.optString("shopId");
            item.shopName = obj1.optString("shopName");
        }
        //服务流程
        item.steps=new ArrayList<>();
        if(!TextUtils.isEmpty(obj.optString("remark"))){
            JSONArray jsonArray=new JSONArray(obj.optString("remark"));
            // There is no cap here: every flow is copied, then the trailing empty string, so a
            // three-step remark gives four entries.
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject=jsonArray.getJSONObject(j);
                item.steps.add(jsonObject.optString("flow"));
            }
        }
        item.steps.add("");
        return item;
    }

    /**
     * 解析 分类 列表
     */
    public static List<CateBean> parseCateList(JSONArray array) throws JSONException {
        // Builds one CateBean per element, taking the category id from the brandId key.
        List<CateBean> items = new ArrayList<>();
        CateBean item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new CateBean();
            item.id = obj.optString("brandId");
            item.flag = obj.optString("flag");
            item.icon = obj.optString("icon");
            item.name = obj.optString("name");
            item.url = obj.optString("url");
            items.add(item);
        }
        return items;
    }

    /**
     * 解析服务列表
     */
    public static List<GoodsItem> parseServiceList(JSONArray array) throws JSONException {
        // Builds lighter GoodsItem objects for a service list; only the fields below are set, and
        // the rest, including steps and distance, keep the GoodsItem defaults.
        List<GoodsItem> items = new ArrayList<>();
        GoodsItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new GoodsItem();
            item.productId = obj.optString("productId");
            item.avatar = obj.optString("avatar");
            item.coverImage = obj.optString("coverImage");
            item.nickName = obj.optString("nickName");
            item.serverNum = obj.optString("serverNum");
            item.tackNum = obj.optString("tackNum");
            item.productPrice = obj.optString("productPrice");
            item.saleCount = obj.optString("saleCount");
            item.productName = obj.optString("productName");
            item.serverDuration = obj.optString("serverDuration");
            items.add(item);
        }
        return items;
    }

    /**
     * 解析推荐列表
     */
    public static List<RecommendBean> parseRecommendList(JSONArray array) throws JSONException {
        // Parses review entries with their images, replies and tags. images is re-parsed from
        // text, while reply and comTags are read with getJSONArray, so those two must arrive as
        // real nested arrays; otherwise getJSONArray throws and the whole list fails.
        List<RecommendBean> items = new ArrayList<>();
        RecommendBean item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new RecommendBean();
            item.avatar = obj.optString("avatar");
            item.nickName = obj.optString("nickName");
            item.serverNum = obj.optString("serverNum");
            item.tackNum = obj.optString("tackNum");
            item.content = obj.optString("content");
            item.orderId = obj.optString("orderId");
            item.times = obj.optString("times");
            // A missing or non-numeric score falls back to 1.0 instead of NaN.
            item.score = obj.optDouble("score", 1.0);
            item.userId = obj.optString("userId");
            // isAnonym is true only for "1".
            item.isAnonym = obj.optString("isAnonym").equals("1");
            item.productCommentId = obj.optString("productCommentId");
            item.images = new ArrayList<>();
            if (!TextUtils.isEmpty(obj.optString("images"))) {
                // The raw images text is kept in imagesJSON beside the parsed url list, but only
                // when it is non-empty; otherwise imagesJSON keeps its default.
                item.imagesJSON = obj.optString("images");
                JSONArray jsonArray = new JSONArray(obj.optString("images"));
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj1 = jsonArray.getJSONObject(j);
                    item.images.add(obj1.optString("url"));
                }
            }
            item.reRecommends = new ArrayList<>();
            // optString serves only as a presence test; the array itself is then fetched with
            // getJSONArray.
            if (!TextUtils.isEmpty(obj.optString("reply"))) {
                JSONArray jsonArray = obj.getJSONArray("reply");
                ReRecommend reRecommend;
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    reRecommend = new ReRecommend();
                    reRecommend.avatar = jsonObject.optString("avatar");
                    reRecommend.nickName = jsonObject.optString("nickName");
                    reRecommend.times = jsonObject.optString("times");
                    reRecommend.content = jsonObject.optString("content");
                    item.reRecommends.add(reRecommend);
                }
            }
            item.tags = new ArrayList<>();
            // Each tag object contributes its tagName, and a tag without that key adds an empty
            // string.
            if (!TextUtils.isEmpty(obj.optString("comTags"))) {
                JSONArray jsonArray = obj.getJSONArray("comTags");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj1 = jsonArray.getJSONObject(j);
                    String tag = obj1.optString("tagName");
                    item.tags.add(tag);
                }
            }

            items.add(item);
        }
        return items;
    }

    /**
     * Parses activity posts; a post with no images still gets an empty urls list, never null.
     */
    public static Collection<? extends ActiveBean> parseActiveList(JSONArray array) throws JSONException {
        List<ActiveBean> items = new ArrayList<>();
        ActiveBean item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new ActiveBean();
            item.avatar = obj.optString("avatar");
            item.nickNames = obj.optString("nickNames");
            item.userId = obj.optString("userId");
            // createTimes is preferred. When it is missing or empty the time key is used, and when
            // both are missing time ends as "".
            item.time = obj.optString("createTimes");
            if (TextUtils.isEmpty(item.time)) {
                item.time = obj.optString("time");
            }

            item.subTitle = obj.optString("subTitle");
            item.avgNum = obj.optString("avgNum");
            item.content = obj.optString("content");
            item.showType = obj.optString("showType");
            item.urls = new ArrayList<>();
            // imageOrVideo may be one object or an array, held as text. For an object, urls gets
            // its url and image is set to it; for an array, every url goes into urls and image is
            // the first, so three entries give three urls with image equal to the first. Other
            // text adds nothing and leaves image unset.
            String s = obj.optString("imageOrVideo");
            if (!TextUtils.isEmpty(s)) {
                if (s.startsWith("{")) {
                    JSONObject obj1 = new JSONObject(s);
                    item.urls.add(obj1.optString("url"));
                    item.image = obj1.optString("url");
                } else if (s.startsWith("[")) {
                    JSONArray array1 = new JSONArray(s);
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject obj1 = array1.getJSONObject(j);
                        item.urls.add(obj1.optString("url"));
                        if (j == 0) {
                            item.image = array1.getJSONObject(j).optString("url");
                        }
                    }
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Reuses GoodsItem for followed users. The display name comes from nickNames, and selfInfo
     * gets a fixed label prefix even when the profile text is empty, giving just "个人简介：".
     */
    public static Collection<? extends GoodsItem> parseAttentionList(JSONArray array) throws JSONException {
        List<GoodsItem> items = new ArrayList<>();
        GoodsItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new GoodsItem();
            item.avatar = obj.optString("avatar");
            item.nickName = obj.optString("nickNames");
            item.selfInfo = "个人简介：" + obj.optString("selfInfo");
            item.serverNum = obj.optString("serverNum");
            item.tackNum = obj.optString("tackNum");
            item.userId = obj.optString("userId");
            items.add(item);
        }
        return items;
    }

    /**
     * Also reuses GoodsItem, here for favourites; nickName again comes from the nickNames key, and
     * colleconId is read under that exact spelling.
     */
    public static Collection<? extends GoodsItem> parseCollectionList(JSONArray array) throws JSONException {
        List<GoodsItem> items = new ArrayList<>();
        GoodsItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new GoodsItem();
            item.avatar = obj.optString("avatar");
            item.nickName = obj.optString("nickNames");
            item.userId = obj.optString("userId");
            item.productId = obj.optString("productId");
            item.coverImage = obj.optString("coverImage");
            item.productName = obj.optString("productName");
            item.serverNum = obj.optString("serverNum");
            item.tackNum = obj.optString("tackNum");
            item.productPrice = obj.optString("productPrice");
            item.saleCount = obj.optString("saleCount");
            item.colleconId = obj.optString("colleconId");
            items.add(item);
        }
        return items;
    }

    /**
     * Builds one AddressBean per element; lat and lon become NaN when missing.
     */
    public static List<AddressBean> parseAddressList(JSONArray array) throws JSONException {
        List<AddressBean> beans = new ArrayList<>();
        JSONObject obj;
        AddressBean bean;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            bean = new AddressBean();
            bean.addressId = obj.optString("addressId");
            bean.userName = obj.optString("userName");
            bean.mobile = obj.optString("mobile");
            bean.addressInfo = obj.optString("addressInfo");
            // defaultAddress and isMale are each true only for "1"; any other value, including a
            // missing som, reads as false.
            bean.defaultAddress = obj.optString("defaultAddress").equals("1");
            bean.isMale = obj.optString("som").equals("1");
            bean.areaName = obj.optString("areaName");
            bean.lat = obj.optDouble("lat");
            bean.lon = obj.optDouble("lon");
            // proId, cityId and areaId are kept as separate strings next to the readable areaName.
            bean.relations = obj.optString("relations");
            bean.proId = obj.optString("proId");
            bean.cityId = obj.optString("cityId");
            bean.areaId = obj.optString("areaId");
            bean.locateAddress = obj.optString("locateAddress");
            beans.add(bean);

        }
        return beans;
    }

    /**
     * 解析消息类别列表
     */
    public static List<MsgBean> parseMessageList(JSONArray array) throws JSONException {
        // Builds one MsgBean per element; amount and amountFlag are both kept as strings, and
        // every missing key becomes "".
        List<MsgBean> beans = new ArrayList<>();
        JSONObject obj;
        MsgBean bean;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            bean = new MsgBean();
            bean.type = obj.optString("type");
            bean.amount = obj.optString("amount");
            bean.amountFlag = obj.optString("amountFlag");
            bean.serverDetail = obj.optString("serverDetail");
            bean.orderNo = obj.optString("orderNo");
            bean.time = obj.optString("time");
            bean.remark = obj.optString("remark");
            beans.add(bean);
        }
        return beans;
    }

    /**
     * 解析 订单列表
     */
    public static List<OrderItem> parseOrderList(JSONArray array) throws JSONException {
        // Reads orderState, afterSaleState and payId with optInt, so a missing or non-numeric
        // value becomes 0.
        List<OrderItem> items = new ArrayList<>();
        OrderItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new OrderItem();
            item.orderId = obj.optString("orderId");
            item.avatar = obj.optString("avatar");
            item.coverImage = obj.optString("coverImage");
            item.nickNames = obj.optString("nickNames");
            item.mobile = obj.optString("mobile");
            item.orderState = obj.optInt("orderState");
            item.afterSaleState = obj.optInt("afterSaleState");
            item.productId = obj.optString("productId");
            item.productName = obj.optString("productName");
            item.productPrice = obj.optString("productPrice");
            item.payType = obj.optString("payType");
            item.payId = obj.optInt("payId");
            item.waiterId = obj.optString("waiterId");
            item.paidAmount = obj.optString("paidAmount");
            item.payAmount = obj.optString("payAmount");
            item.serverDuration = obj.optString("serverDuration");
            item.isOwn = obj.optString("isOwn").equals("1");
            item.projectPrice = obj.optString("projectPrice");
            item.projectServerPrice = obj.optString("projectServerPrice");
            // The list view stores appointmentTimes in time, whereas parseOrderDetail keeps it in
            // appointmentTimes.
            item.time = obj.optString("appointmentTimes");

            items.add(item);
        }
        return items;
    }

    /**
     * 解析 订单详情
     */
    public static OrderItem parseOrderDetail(JSONObject obj) throws JSONException {
        // Builds the full order detail. After the flat fields it reads the optional change data,
        // then requires the sales and waiter objects and registers both through
        // RongIM.getInstance().
        OrderItem item = new OrderItem();
        item.orderId = obj.optString("orderId");
        item.downTimes = obj.optString("downTimes");
        item.appointmentTimes = obj.optString("appointmentTimes");
        item.payTime = obj.optString("payTime");
        item.serverStartTime = obj.optString("serverStartTime");
        item.serverEndTime = obj.optString("serverEndTime");
        item.coverImage = obj.optString("coverImage");
        item.productName = obj.optString("productName");
        item.productPrice = obj.optString("productPrice");
        item.carAmount = obj.optString("carAmount");
        item.freightAmount = obj.optString("freightAmount");
        // productCount is read as an int and then turned to text, so a missing value becomes "0"
        // and 3 becomes "3".
        item.productCount = "" + obj.optInt("productCount");
        MyUtils.log("解析服务详情数量" + obj.optInt("productCount") + "|" + item.productCount);
        item.waiterHours = obj.optString("waiterHours");
        item.paidAmount = obj.optString("paidAmount");
        item.productId = obj.optString("productId");
        item.orderState = obj.optInt("orderState");
        // Here isQuick is compared as an int, so a numeric string "1" also counts, while
        // parseSingleGoods compares text.
        item.isQuick = obj.optInt("isQuick") == 1;
        item.quickHours = obj.optInt("quickHours");
        item.payId = obj.optInt("payId");
        item.afterSaleState = obj.optInt("afterSaleState");
        item.isServerStart = obj.optInt("isServerStart");
        item.diffencePrice = obj.optString("diffencePrice");
        item.payAmount = obj.optString("payAmount");
        item.isOwn = obj.optString("isOwn").equals("1");
        item.projectPrice = obj.optString("projectPrice");
        item.projectServerPrice = obj.optString("projectServerPrice");
        item.serverDuration = obj.optString("serverDuration");
        try {
            // optJSONObject returns null when chargeDta is missing, so the first read throws
            // NullPointerException; the catch below logs it, no change field is set, and parsing
            // continues. The change's payType and productCount go into chargePayType and
            // changeProductCount, so the order's own values stay intact.
            JSONObject chargeDta=obj.optJSONObject("chargeDta");
            item.userId=chargeDta.optString("userId");
            item.changeTime=chargeDta.optString("changeTime");
            item.isChange=chargeDta.optString("isChange");
            item.oldbandName=chargeDta.optString("oldbandName");
            item.oldproductName=chargeDta.optString("oldproductName");
            item.payStatus=chargeDta.optString("payStatus");
            item.chargePayType=chargeDta.optString("payType");
            item.changeProductCount=chargeDta.optString("productCount");
            MyUtils.log("解析变更信息"+item.userId +item.changeTime+item.isChange+","+item.oldbandName);
        }catch (Exception e){
            MyUtils.log("解析变更信息错误"+e.getLocalizedMessage());
            e.printStackTrace();
        }

        // Builds a display line from the receiver's name and a gender label: som 1 gives 男士, and
        // any other value, including a missing one, gives 女士. A name A with som 1 becomes
        // "A（男士）联系方式".
        item.otherInfo = obj.optString("receiveUserName") + "（" + (obj.optInt("som") == 1 ? "男士" : "女士") + "）" + "联系方式";
        item.receiveMobile = obj.optString("receiveMobile");
        // The area name and street address are joined with no separator.
        item.receiveAddressInfo = obj.optString("receiveAreaName") + obj.optString("receiveAddressInfo");
        item.mobile = obj.optString("mobile");
        item.userName = obj.optString("userName");
        item.orderNo = obj.optString("orderNo");
        item.isServerEnd = obj.optString("isServerEnd").equals("1");
        item.payType = obj.optString("payType");
        item.leaveMsg = obj.optString("leaveMsg");
        item.steps=new ArrayList<>();
        // Unlike the goods parsers, at most two flows are kept, and the trailing empty string is
        // added only when remark is present, so steps is empty for an order without remark.
        if(!TextUtils.isEmpty(obj.optString("remark"))){
            JSONArray jsonArray=new JSONArray(obj.optString("remark"));
            for (int i = 0; i < jsonArray.length()&&i<2; i++) {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                item.steps.add(jsonObject.optString("flow"));
            }
            item.steps.add("");
        }


        // getJSONObject throws JSONException when sales is missing, which aborts the whole parse;
        // the same holds for waiter below.
        JSONObject sales = obj.getJSONObject("sales");
        item.kAvatar = sales.optString("avatar");
        // The sales userId fills both kRongId and kUserId, so the chat id and the user id are the
        // same value.
        item.kRongId = sales.optString("userId");
        item.kNickName = sales.optString("nickName");
        item.kUserId = sales.optString("userId");
        // A non-empty id is pushed into the RongIM user info cache with its nickname and avatar,
        // and the avatar text is parsed into a Uri as given.
        if (!TextUtils.isEmpty(item.kRongId)) {
            UserInfo info = new UserInfo(item.kRongId, item.kNickName, Uri.parse(item.kAvatar));
            RongIM.getInstance().refreshUserInfoCache(info);
        }

        JSONObject waiter = obj.getJSONObject("waiter");
        item.avatar = waiter.optString("avatar");
        item.nickNames = waiter.optString("nickNames");
        // waiterId serves as both the waiter's id and chat id. realLat and realLon, not lat and
        // lon, fill the order's position, and missing coordinates give NaN.
        item.waiterId = waiter.optString("waiterId");
        item.techRongId = waiter.optString("waiterId");
        item.techMobile = waiter.optString("mobile");
        item.lat = waiter.optDouble("realLat");
        item.lon = waiter.optDouble("realLon");
        if (!TextUtils.isEmpty(item.techRongId)) {
            UserInfo info = new UserInfo(item.techRongId, item.nickNames, Uri.parse(item.avatar));
            RongIM.getInstance().refreshUserInfoCache(info);
        }


        return item;
    }

    /**
     * Reuses OrderItem to carry the title and content of each entry in a problem list.
     */
    public static Collection<? extends OrderItem> parseProblem(JSONArray array) throws JSONException {
        List<OrderItem> items = new ArrayList<>();
        OrderItem item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new OrderItem();
            item.title = obj.optString("title");
            item.content = obj.optString("content");
            items.add(item);
        }
        return items;
    }

    /**
     * Builds the user list with each phone number masked for display.
     */
    public static Collection<? extends UserBean> parseUserList(JSONArray array) throws JSONException {
        List<UserBean> items = new ArrayList<>();
        UserBean item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            item = new UserBean();
            item.avatar = obj.optString("avatar");
            item.nickName = obj.optString("nickName");
            item.mobile = obj.optString("mobile");
            // Numbers of 11 or more characters keep the first three characters and characters 7 to
            // 10, with four asterisks between, so 12345678901 becomes 123****8901. Anything after
            // the eleventh character is dropped, and shorter numbers are shown unchanged.
            if (item.mobile.length() >= 11) {
                item.mobile = item.mobile.substring(0, 3) + "****" + item.mobile.substring(7, 11);
            }
            item.time = obj.optString("time");
            items.add(item);
        }
        return items;
    }

    /**
     * Builds one RecordBean per element, keeping type, amount, time and remark as strings.
     */
    public static Collection<? extends RecordBean> parsePurseRecord(JSONArray array) throws JSONException {
        List<RecordBean> items = new ArrayList<>();
        RecordBean item;
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            item = new RecordBean();
            obj = array.getJSONObject(i);
            item.type = obj.optString("type");
            item.amount = obj.optString("amount");
            item.time = obj.optString("time");
            item.remark = obj.optString("remark");
            items.add(item);
        }
        return items;
    }

    /**
     * Each element is parsed by parseStoreDetail, so every store must carry a waiterList array;
     * one store without it makes the whole list throw.
     */
    public static Collection<? extends StoreBean> parseStoreList(JSONArray array) throws JSONException {
        List<StoreBean> beans = new ArrayList<>();
        JSONObject obj;
        StoreBean bean;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            bean = parseStoreDetail(obj);
            beans.add(bean);

        }
        return beans;
    }

    public static StoreBean parseStoreDetail(JSONObject obj) throws JSONException {
        StoreBean bean = new StoreBean();
        // The cover image comes from shopDoorway, while shopImage holds the gallery.
        bean.shopImage = obj.optString("shopDoorway");
        String images = obj.optString("shopImage");

        bean.images = new ArrayList<>();
        // shopImage text may be one object, an array of objects or anything else. An object or
        // array adds each url, while other non-empty text adds the shopDoorway image instead of
        // the text itself. Empty text leaves the gallery empty.
        if (!TextUtils.isEmpty(images)) {
            if (images.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(images);
                bean.images.add(jsonObject.optString("url"));
            } else if (images.startsWith("[")) {
                JSONArray array1 = new JSONArray(images);
                for (int j = 0; j < array1.length(); j++) {
                    JSONObject jsonObject = array1.getJSONObject(j);
                    bean.images.add(jsonObject.optString("url"));
                }
            } else {
                bean.images.add(bean.shopImage);
            }
        }

        bean.shopName = obj.optString("shopName");
        // isRecommend reads the recommend key and is true only for "1".
        bean.isRecommend = obj.optString("recommend").equals("1");
        bean.saleCount = obj.optString("saleCount");
        bean.shopId = obj.optString("shopId");
        // id and shopId both hold the shopId value.
        bean.id = obj.optString("shopId");
        // Uses the same division by 1000 as the goods parsers, but no "km" suffix is appended
        // here, so 1500 becomes 1.5 before MyUtils.get1Point formats it.
        bean.distance = MyUtils.get1Point(obj.optDouble("distance") / 1000);
        bean.businessHours = obj.optString("businessHours");
        bean.postSaleTel = obj.optString("postSaleTel");
        bean.shopAddress = obj.optString("shopAddress");
        bean.shopDynamic = obj.optString("shopDynamic");
        bean.businessLic = obj.optString("businessLic");
        bean.sanitaryPermit = obj.optString("sanitaryPermit");

        // getJSONArray makes waiterList mandatory. Each waiter becomes a TechBean with avatar,
        // nickName and userId, kept in avatars in array order.
        JSONArray waiterList = obj.getJSONArray("waiterList");
        bean.avatars = new ArrayList<>();
        for (int i = 0; i < waiterList.length(); i++) {
            JSONObject jsonObject = waiterList.getJSONObject(i);
            TechBean bean1 = new TechBean();
            bean1.avatar = jsonObject.optString("avatar");
            bean1.nickName = jsonObject.optString("nickName");
            bean1.userId = jsonObject.optString("userId");
            bean.avatars.add(bean1);
        }

        return bean;
    }
}
