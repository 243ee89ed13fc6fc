/*
 * A single money record made of remark, amount, time, type and state, all held as strings.
 */
package cn.selbelor.hongtaiyang.domain;

public class RecordBean {
    public String remark;
    public String amount;
    public String time;
    public String type;
    public String state;
}
