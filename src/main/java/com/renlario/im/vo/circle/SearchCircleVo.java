/*
 * Holds one circle entry with id, title, face URL and article and member counts, all strings, with
 * one-line accessors.
 */
package com.renlario.im.vo.circle;

public class SearchCircleVo {
    private String id;
    /**
     * articleNum and memberNum are strings, so callers show them as they are or parse them before
     * any arithmetic.
     */
    private String articleNum;
    private String faceUrl;
    private String memberNum;
    private String title;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getArticleNum() { return articleNum; }
    public void setArticleNum(String articleNum) { this.articleNum = articleNum; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getMemberNum() { return memberNum; }
    public void setMemberNum(String memberNum) { this.memberNum = memberNum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
