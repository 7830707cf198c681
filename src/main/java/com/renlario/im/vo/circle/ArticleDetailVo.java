/*
 * Holds the detail of one article: its id and title, ordered ContentVo content blocks, the
 * author's nick name and picture, publish time, read count, share URL, the resCircleId and
 * resCircle pair, and the isCanJoin and isLike flags. All members are one-line accessors with no
 * logic.
 */
package com.renlario.im.vo.circle;

import java.util.List;

/**
 * The class does not implement Serializable, so Java serialization of an instance throws
 * NotSerializableException.
 */
public class ArticleDetailVo {
    private String articleId;
    private List<ContentVo> contentList;
    /**
     * isCanJoin and isLike are strings rather than booleans, so their accepted values come from
     * the data that fills them; nothing here checks them.
     */
    private String isCanJoin;
    private String isLike;
    private String resCircleId;
    private String resCircle;
    private String title;
    private String nickName;
    private String picAddr;
    private String pubTime;
    /**
     * readNum is a string, so any arithmetic on it needs parsing by the caller first.
     */
    private String readNum;
    private String shareUrl;

    public String getArticleId() { return articleId; }
    public void setArticleId(String articleId) { this.articleId = articleId; }
    public List<ContentVo> getContentList() { return contentList; }
    public void setContentList(List<ContentVo> contentList) { this.contentList = contentList; }
    public String getIsCanJoin() { return isCanJoin; }
    public void setIsCanJoin(String isCanJoin) { this.isCanJoin = isCanJoin; }
    public String getIsLike() { return isLike; }
    public void setIsLike(String isLike) { this.isLike = isLike; }
    public String getResCircleId() { return resCircleId; }
    public void setResCircleId(String resCircleId) { this.resCircleId = resCircleId; }
    public String getResCircle() { return resCircle; }
    public void setResCircle(String resCircle) { this.resCircle = resCircle; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPicAddr() { return picAddr; }
    public void setPicAddr(String picAddr) { this.picAddr = picAddr; }
    public String getPubTime() { return pubTime; }
    public void setPubTime(String pubTime) { this.pubTime = pubTime; }
    public String getReadNum() { return readNum; }
    public void setReadNum(String readNum) { this.readNum = readNum; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
