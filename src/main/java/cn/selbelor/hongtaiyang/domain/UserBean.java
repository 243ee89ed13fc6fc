/*
 * A user's basic data: nickname, id, mobile, time, avatar, remark, the colleconId field and a face
 * login token.
 */
package cn.selbelor.hongtaiyang.domain;

public class UserBean {
    public String nickName;
    public String userId;
    public String mobile;
    public String time;
    public String avatar;
    public String remark;
    public String colleconId;
    public String faceToken; // 人脸登录token
}
