/*
 * Holds one article entry (id, title, content, share URL, resCircle, and comment and like counts),
 * all as strings with one-line accessors.
 */
package com.renlario.im.vo.circle;

public class SearchArticleVo {
    private String articleId;
    /**
     * Counts are strings, so sorting by them needs numeric parsing first: as text, "10" sorts
     * before "9".
     */
    private String commentNum;
    private String content;
    private String likeNum;
    /**
     * resCircle is the only circle field; unlike ArticleDetailVo there is no resCircleId alongside
     * it.
     */
    private String resCircle;
    private String shareUrl;
    private String title;

    public String getArticleId() { return articleId; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public String getCommentNum() { return commentNum; }
    public void setCommentNum(String commentNum) { this.commentNum = commentNum; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getLikeNum() { return likeNum; }
    public void setLikeNum(String likeNum) { this.likeNum = likeNum; }
    public String getResCircle() { return resCircle; }
    public void setResCircle(String resCircle) { this.resCircle = resCircle; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
