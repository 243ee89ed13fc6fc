package cn.selbelor.hongtaiyang.domain;

/**
 * data of the changeOrderServer response. orderStatus "1" means an unpaid change order exists.
 */
public class ChangeServiceBean {
    private String orderStatus;
    private String payAmount;
    private String orderId;

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getOrderId() {
        return orderId;
    }
}
