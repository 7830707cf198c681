/*
 * Holds a short circle entry (id, title, face URL, memo, article and member counts) and a boolean
 * join state, as a Serializable bean.
 */
package com.renlario.im.vo.circle;

import java.io.Serializable;

public class OtherCircleVo implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String faceUrl;
    private String articleNum;
    private String memberNum;
    /**
     * join is read through isJoin() and stays false until setJoin is called.
     */
    private boolean join;
    private String memo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getArticleNum() { return articleNum; }
    public void setArticleNum(String articleNum) { this.articleNum = articleNum; }
    public String getMemberNum() { return memberNum; }
    public void setMemberNum(String memberNum) { this.memberNum = memberNum; }
    public boolean isJoin() { return join; }
    public void setJoin(boolean join) { this.join = join; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
