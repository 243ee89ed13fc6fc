/*
 * A serializable reply to a review: who wrote it, avatar, text and time.
 */
package cn.selbelor.hongtaiyang.domain;

import java.io.Serializable;

public class ReRecommend implements Serializable {
    public String avatar;
    public String content;
    public String nickName;
    public String times;
}
