/*
 * A serializable product review: reviewer, order, text, score, tags, images and the list of
 * replies posted under it.
 */
package cn.selbelor.hongtaiyang.domain;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {
    public String userId;
    public String orderId;
    public String serverNum;
    public String tackNum;
    public String avatar;
    public String content;
    public String times;
    public String nickName;
    /**
     * When true, the reviewer's identity is meant to be hidden.
     */
    public boolean isAnonym; //是否匿名
    public List<ReRecommend> reRecommends;
    public List<String> tags;
    /**
     * Score is a double, so it can hold fractional ratings.
     */
    public double score;
    public String productCommentId;
    public List<String> images;
    public String imagesJSON;
}
