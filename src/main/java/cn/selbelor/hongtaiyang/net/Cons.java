/*
 * Integer codes identifying payment channels, with the values 1, 3, 4 and 5.
 */
package cn.selbelor.hongtaiyang.net;

public class Cons {

    public static final int PAY_ALI = 1;
    public static final int PAY_WX = 3;


    //云闪付和银行卡
    public static final int PAY_BA = 4;
    public static final int PAY_UN = 5;


}
