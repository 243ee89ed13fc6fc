/*
 * A technician's profile: personal details, proof and health images, self-introduction, images,
 * videos, education and create and update times, all stored as strings.
 */
package cn.selbelor.hongtaiyang.domain;

public class TechnicianIntroBean {
    public String waiterUserId;
    public String shopId;
    public String userId;
    public String sex;
    public String nation;
    public String high;
    public String weight;
    public String natives;
    /**
     * Image and video fields are each a single string, not a list.
     */
    public String proveImages;
    public String healthImage;
    public String userSelfinfo;
    public String userImages;
    public String userVideos;
    public String userName;
    public String education;
    public String createTime;
    public String updateTime;
}
