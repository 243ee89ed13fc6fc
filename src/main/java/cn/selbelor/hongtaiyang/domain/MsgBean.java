package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class MsgBean {

    /**
     * amount : 金额，只有0和4才有可能有
     * amountFlag : 金额正负标志， 只有0和4才有可能有
     * isRead : 是否已读，true为读，false为未读
     * newsId : 消息Id
     * orderNo : 订单号
     * serverDetail : 服务信息
     * subTitle : 副标题信息
     * time : 时间
     * times : 时间
     * title : 标题
     * type: 消息类型 0：收入 1：退款申请成功 2：退款审批失败 3：待评价 4:消费
     */

    public String amount;
    public String amountFlag;
    public boolean isRead;
    public String newsId;
    public String orderNo;
    public String serverDetail;
    public String subTitle;
    public String time;
    public String times;
    public String title;
    /**
     * type is text, so compare against "0" to "4" as strings. amount and amountFlag only matter
     * for "0" and "4".
     */
    public String type;

    public String remark;  //拒绝理由

    public List<InfoBean> infoList;

}
