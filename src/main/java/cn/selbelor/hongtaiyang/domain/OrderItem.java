/*
 * Holds one order's data as public mutable fields, read and written directly with no validation
 * and no behavior except toString. Money amounts, times and the change flag are kept as strings,
 * while order state, after-sale state, payment route, rush hours and countdown are ints. toString
 * joins most fields into one debug line but leaves some out, such as userId, payStatus,
 * productCount and the change-product fields.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class OrderItem {
    public String orderId;
    public int difSecond; // 整点服务倒计时间隔
    public boolean isOwn; // 是否自营商品
    public String downTimes; // 到达指定地点所需时间
    public String waiterHours; //暂定：小时-服务时间
    public String appointmentTimes; // 指定时间
    public String avatar;
    public String coverImage;
    public String nickNames;
    public String mobile;
    public String freightAmount; // 跑腿费
    public String carAmount; // 车辆费用
    /**
     * Numeric order state; the code list placed just before toString gives each value's meaning,
     * from 0 cancelled up to 45 completed.
     */
    public int orderState;
    public int afterSaleState;
    public String productId; // 整点无 时间ID
    public String productName;
    public String productPrice;
    public String projectPrice;
    public String projectServerPrice;
    public String oldproductName;
    public String oldbandName;
    /**
     * Only field given an initial value, so an unset time reads as an empty string rather than
     * null.
     */
    public String time = "";
    public String userId;
    public String userName;
    public String waiterId;
    public String techRongId;
    public String techMobile;
    /**
     * lat and lon are plain doubles, so a missing position stays 0.0 and cannot be told apart from
     * a real zero coordinate.
     */
    public double lat;
    public double lon;
    public String payType;
    /**
     * Left null unless assigned; toString then prints null for it.
     */
    public List<String> steps;
    public String receiveAddressInfo; // 收货地址
    public String orderNo; //订单编号
    public String leaveMsg; //留言
    public String kAvatar;
    public String kRongId;
    public String kNickName;
    public String kUserId;
    public String serverEndTime;
    public String serverStartTime;
    public String payTime;
    public String title; // 优惠券名称
    public String content;
    public String paidAmount; // 首付费
    public String otherInfo;
    public boolean isQuick; // 是否设置紧急加急
    public int quickHours; // 加急时长
    public String payStatus; // 支付状态
    public int payId; // 支付途径
    /**
     * Service start is an int code while service end is a boolean, so the two are checked in
     * different ways.
     */
    public int isServerStart; // 服务状态开始
    public boolean isServerEnd;// 是否服务结束
    public String payAmount; // 订单金额
    public String chargePayType; // 追加费
    public String changeTime; // 更换商品时间
    public String changeProductCount; // 更换商品次数
    /**
     * Stored as a string, so callers compare it against "1" rather than testing a boolean.
     */
    public String isChange; //是否换商品 为1是
    public String diffencePrice; // 换商品差价
    public String productCount;
    public String serverDuration; // 服务时长
    public String receiveMobile; // 收货人手机号
//    订单状态 0已取消订单;1待付款;2待接单;5已支付（待服务）;10通知;15等待接驾;20申请离开;25确认到达;30开始服务;40申请结束;45完成
    @Override
    public String toString() {
        // String concatenation turns every null field into the text null, so this works on a
        // partly filled order.
        return "OrderItem{" +
                "orderId='" + orderId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", nickNames='" + nickNames + '\'' +
                ", mobile='" + mobile + '\'' +
                ", orderState=" + orderState +
                ", afterSaleState=" + afterSaleState +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", time='" + time + '\'' +
                ", waiterId='" + waiterId + '\'' +
                ", techRongId='" + techRongId + '\'' +
                ", techMobile='" + techMobile + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", payType='" + payType + '\'' +
                ", steps=" + steps +
                ", userName='" + userName + '\'' +
                ", receiveAddressInfo='" + receiveAddressInfo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", leaveMsg='" + leaveMsg + '\'' +
                ", kAvatar='" + kAvatar + '\'' +
                ", kRongId='" + kRongId + '\'' +
                ", kNickName='" + kNickName + '\'' +
                ", kUserId='" + kUserId + '\'' +
                ", freightAmount='" + freightAmount + '\'' +
                ", carAmount='" + carAmount + '\'' +
                ", serverEndTime='" + serverEndTime + '\'' +
                ", serverStartTime='" + serverStartTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", appointmentTimes='" + appointmentTimes + '\'' +
                ", downTimes='" + downTimes + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", waiterHours='" + waiterHours + '\'' +
                ", paidAmount='" + paidAmount + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", isQuick=" + isQuick +
                ", difSecond=" + difSecond +
                ", quickHours=" + quickHours +
                ", payId=" + payId +
                ", isServerStart=" + isServerStart +
                ", payAmount='" + payAmount + '\'' +
                ", receiveMobile='" + receiveMobile + '\'' +
                ", serverDuration='" + serverDuration + '\'' +
                ", isOwn=" + isOwn +
                ", projectPrice='" + projectPrice + '\'' +
                ", projectServerPrice='" + projectServerPrice + '\'' +
                ", isServerEnd=" + isServerEnd +
                '}';
    }
}
