/*
 * Pairs an amount string with a selected flag for one charge option; toString prints both, e.g.
 * ChargeMoneyBean{money='100', select=true}.
 */
package cn.selbelor.hongtaiyang.domain;

public class ChargeMoneyBean {

    public String money;
    public boolean select;

    public ChargeMoneyBean(String money, boolean select) {
        this.money = money;
        this.select = select;
    }

    @Override
    public String toString() {
        return "ChargeMoneyBean{" +
                "money='" + money + '\'' +
                ", select=" + select +
                '}';
    }
}
