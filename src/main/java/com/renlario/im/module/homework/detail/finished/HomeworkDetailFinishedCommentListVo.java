/*
 * Mutable bean for one comment, filled and read only through its accessors; every field starts
 * null and no setter checks its input, so readers must expect null everywhere.
 */
package com.renlario.im.module.homework.detail.finished;

import com.renlario.im.module.homework.SimplePhotoVo;

import java.util.List;

/**
 * A comment on a handed-in homework: the author's name and head picture, text and pictures.
 */
public class HomeworkDetailFinishedCommentListVo {
    private String userName;
    private String head;
    /**
     * Publishing time kept as a plain string; nothing here parses or formats it.
     */
    private String pubTime;
    private String commentContent;
    /**
     * Pictures attached to the comment; the setter keeps the given list itself, not a copy, so
     * later changes to that list show here.
     */
    private List<SimplePhotoVo> imgList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public List<SimplePhotoVo> getImgList() {
        return imgList;
    }

    public void setImgList(List<SimplePhotoVo> imgList) {
        this.imgList = imgList;
    }
}
