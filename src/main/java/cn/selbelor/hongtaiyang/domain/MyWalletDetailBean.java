/*
 * Flat record with fourteen public String fields, the same set that
 * MyWalletBean.BalancelogBean.RecordsBean holds.
 */
package cn.selbelor.hongtaiyang.domain;

public class MyWalletDetailBean {

    /**
     * 金额
     */
    public String amount;
    /**
     * 余额Id
     */
    public String balanceId;

    /**
     * 余额日志Id
     */
    public String balanceLogId;

    public String body;

    public String busId;

    public String createTime;

    public String sourceUserId;

    public String status;

    public String title;

    public String tradeNo;

    public String type;

    public String updateTime;

    public String userId;

    public String userType;

}
