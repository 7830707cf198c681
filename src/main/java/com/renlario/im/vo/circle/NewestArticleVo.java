/*
 * Holds one article entry: image list, id, title, share URL, content, the author's nick name and
 * picture, publish time, comment and like counts, and a like flag, with one-line accessors.
 */
package com.renlario.im.vo.circle;

import java.util.List;

public class NewestArticleVo {
    private List<String> imgList;
    private String articleId;
    private String title;
    private String shareUrl;
    private String content;
    private String nickName;
    private String commentNum;
    /**
     * isLike is a primitive boolean that defaults to false, exposed as getIsLike/setIsLike so bean
     * tools call the property isLike; ArticleDetailVo keeps its isLike as a string instead.
     */
    private boolean isLike;
    /**
     * likeNum and commentNum are strings, so changing a count means parsing it, adjusting it and
     * storing a string again.
     */
    private String likeNum;
    private String picAddr;
    private String pubTime;

    public List<String> getImgList() { return imgList; }
    public void setImgList(List<String> imgList) { this.imgList = imgList; }
    public String getArticleId() { return articleId; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getCommentNum() { return commentNum; }
    public void setCommentNum(String commentNum) { this.commentNum = commentNum; }
    public boolean getIsLike() { return isLike; }
    public void setIsLike(boolean isLike) { this.isLike = isLike; }
    public String getLikeNum() { return likeNum; }
    public void setLikeNum(String likeNum) { this.likeNum = likeNum; }
    public String getPicAddr() { return picAddr; }
    public void setPicAddr(String picAddr) { this.picAddr = picAddr; }
    public String getPubTime() { return pubTime; }
    public void setPubTime(String pubTime) { this.pubTime = pubTime; }
}
