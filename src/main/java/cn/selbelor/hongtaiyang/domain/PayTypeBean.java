/*
 * Describes one payment option offered for selection: its type, id, display name, icon resource
 * int and whether it is currently chosen.
 */
package cn.selbelor.hongtaiyang.domain;

public class PayTypeBean {
    public String payType;
    public String payId;
    public String payName;
    public int icon;
    /**
     * Mutable, so a selection list can move the chosen flag between options after they are built.
     */
    public boolean select;
    /**
     * Every field comes from the arguments, including the starting selection.
     */
    public PayTypeBean(String payType,String payId, String payName, int icon, boolean select) {
        this.payType = payType;
        this.payId = payId;
        this.payName = payName;
        this.icon = icon;
        this.select  = select;
    }

    @Override
    public String toString() {
        return "PayTypeBean{" +
                "payType='" + payType + '\'' +
                ", payId='" + payId + '\'' +
                ", payName='" + payName + '\'' +
                ", icon=" + icon +
                ", select=" + select +
                '}';
    }
}
