/*
 * Holds one circle's profile: id, title, circle nick name, face URL, memo and share URL, article
 * and member counts and a join flag kept as strings, and a list of TopArticleVo entries. It is a
 * Serializable bean with one-line accessors.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;
import java.util.List;

public class CircleInfoVo implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String articleNum;
    /**
     * isJoin is a string here, while OtherCircleVo keeps its join state as a boolean, so moving a
     * value between them needs an explicit conversion.
     */
    private String isJoin;
    private String memberNum;
    /**
     * TopArticleVo is itself Serializable, so a CircleInfoVo with its list serializes as long as
     * the List implementation stored here is Serializable too.
     */
    private List<TopArticleVo> topArticleList;
    private String circleNickName;
    private String faceUrl;
    private String memo;
    private String shareUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArticleNum() { return articleNum; }
    public void setArticleNum(String articleNum) { this.articleNum = articleNum; }
    public String getIsJoin() { return isJoin; }
    public void setIsJoin(String isJoin) { this.isJoin = isJoin; }
    public String getMemberNum() { return memberNum; }
    public void setMemberNum(String memberNum) { this.memberNum = memberNum; }
    public List<TopArticleVo> getTopArticleList() { return topArticleList; }
    public void setTopArticleList(List<TopArticleVo> topArticleList) { this.topArticleList = topArticleList; }
    public String getCircleNickName() { return circleNickName; }
    public void setCircleNickName(String circleNickName) { this.circleNickName = circleNickName; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
