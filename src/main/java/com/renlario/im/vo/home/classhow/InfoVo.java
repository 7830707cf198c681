/*
 * Holds one photo's detail as eight text fields that are set and read one by one. Being
 * Serializable, the whole object can be written with standard Java serialization. No method
 * converts or checks a value, so each field is null until its setter runs.
 */
package com.renlario.im.vo.home.classhow;

import java.io.Serializable;

/**
 * A class photo's detail: the photo, its uploader, time, counts, and whether the user may delete
 * it (showDelBtn "1").
 */
public class InfoVo implements Serializable {
    private String photoId;
    private String photoUrl;
    private String creater;
    private String headPic;
    private String creTime;
    /**
     * The praise and comment counts are text, so a caller that shows or changes them as numbers
     * must parse them first, for example "12" to 12.
     */
    private String praiseCount;
    private String commentCount;
    /**
     * Held as text rather than a boolean; a null-safe test is "1".equals(getShowDelBtn()).
     */
    private String showDelBtn;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCreTime() {
        return creTime;
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getShowDelBtn() {
        return showDelBtn;
    }

    public void setShowDelBtn(String showDelBtn) {
        this.showDelBtn = showDelBtn;
    }
}
