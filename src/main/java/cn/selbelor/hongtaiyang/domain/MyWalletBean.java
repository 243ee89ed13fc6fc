/*
 * Wallet data: balance and timestamp strings plus one page of balance-log records in
 * BalancelogBean, whose RecordsBean entries hold the individual records. Every value is a String,
 * the paging numbers included. Each level's toString calls the next, so printing the wallet prints
 * the whole page.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.List;

public class MyWalletBean {


    /**
     * balance : 余额
     * timestamp : 时间戳
     * balancelog : 余额明细分页数据
     */

    public String balance;
    public String timestamp;
    /**
     * Null until assigned, in which case toString prints balancelog=null.
     */
    public BalancelogBean balancelog;

    @Override
    public String toString() {
        return "MyWalletBean{" +
                "balance='" + balance + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", balancelog=" + balancelog +
                '}';
    }

    /**
     * The paging numbers total, size, current and pages are Strings and must be parsed before
     * comparing. For example, current "2" and pages "3" only compare as numbers after
     * Integer.parseInt on both.
     */
    public static class BalancelogBean {
        /**
         * records : 明细记录
         * total : 总条数
         * size : 每页条数
         * current : 当前页
         * orders : []
         * searchCount : true
         * pages : 总页数
         */

        public String total;
        public String size;
        public String current;
        public String searchCount;
        public String pages;
        public List<RecordsBean> records;
        public List<String> orders;

        @Override
        public String toString() {
            // records is printed without quotes while orders, also a list, is printed inside
            // quotes.
            return "BalancelogBean{" +
                    "records=" + records +
                    ", total='" + total + '\'' +
                    ", size='" + size + '\'' +
                    ", current='" + current + '\'' +
                    ", orders='" + orders + '\'' +
                    ", searchCount='" + searchCount + '\'' +
                    ", pages='" + pages + '\'' +
                    '}';
        }

        /**
         * Has the same fourteen fields as MyWalletDetailBean but is a separate class, so a field
         * added to one does not appear in the other.
         */
        public static class RecordsBean {
            /**
             * amount : 金额
             * body : 明细说明
             * createTime : 创建时间
             * title : 收入 / 支出
             * updateTime : 更新时间
             */

            public String amount;
            public String balanceId;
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

            @Override
            public String toString() {
                // Prints all fourteen fields, each inside quotes.
                return "RecordsBean{" +
                        "amount='" + amount + '\'' +
                        ", balanceId='" + balanceId + '\'' +
                        ", balanceLogId='" + balanceLogId + '\'' +
                        ", body='" + body + '\'' +
                        ", busId='" + busId + '\'' +
                        ", createTime='" + createTime + '\'' +
                        ", sourceUserId='" + sourceUserId + '\'' +
                        ", status='" + status + '\'' +
                        ", title='" + title + '\'' +
                        ", tradeNo='" + tradeNo + '\'' +
                        ", type='" + type + '\'' +
                        ", updateTime='" + updateTime + '\'' +
                        ", userId='" + userId + '\'' +
                        ", userType='" + userType + '\'' +
                        '}';
            }
        }
    }
}
