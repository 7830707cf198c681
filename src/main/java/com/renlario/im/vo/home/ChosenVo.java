/*
 * Holds one article entry with its id, title, author nick name and picture, resCircle, comment and
 * read counts, share URL and image list, read and written through plain getters and setters. It is
 * not Serializable, unlike the circle types that implement it.
 */
package com.renlario.im.vo.home;

import java.util.List;

/**
 * A chosen (recommended) circle article on the home page: author, title, counts and pictures.
 */
public class ChosenVo {
    private String articleId;
    private String title;
    private String nickName;
    private String picAddr;
    /**
     * resCircle is a single string, and no circle id is kept alongside it.
     */
    private String resCircle;
    /**
     * commentNum and readNum are strings stored without checks, so an empty or non-numeric value
     * passes through to callers unchanged.
     */
    private String commentNum;
    private String readNum;
    private String shareUrl;
    /**
     * imgList stays null until set; the getter returns the stored list itself, so changes by
     * callers alter this object.
     */
    private List<String> imgList;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    public String getResCircle() {
        return resCircle;
    }

    public void setResCircle(String resCircle) {
        this.resCircle = resCircle;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }
}
