/*
 * Holds nine public string fields and one list of URL strings, with no behaviour; urls stays null
 * until assigned.
 */
package cn.selbelor.hongtaiyang.domain;

import java.util.ArrayList;

public class ActiveBean {
    public String avatar;
    public String userId;
    public String nickNames;
    public String image;
    public String content;
    public String time;
    public String showType;
    public String avgNum;
    public String subTitle;

    public ArrayList<String> urls;
}
