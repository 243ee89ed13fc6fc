/*
 * A short technician entry holding nickname, user id and avatar.
 */
package cn.selbelor.hongtaiyang.domain;

public class TechBean {
    public String nickName;
    public String userId;
    public String avatar;
}
