/*
 * Describes one of the user's own picture book works as shown in a list. It holds cover and video
 * addresses, a name, counts for applause, comments and shares, and the owning student. It also
 * carries the same three download progress fields as the other picture book entries. All fields go
 * through plain getters and setters. Only isLetter, videoType and the download fields have
 * explicit defaults; the rest start as 0 or null.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

public class MyPicBookVo implements Serializable
{
    private static final long serialVersionUID = 3450100184625802386L;


    private String coverUrl;    //封面url
    private String paintName;   //作品名

    /**
     * The setter accepts any int, not only 0 or 1, so a value outside that pair passes through
     * unchanged.
     */
    private int isLetter=0;     //是否有情书(0无、1有)
    private String videoUrl;    //视频图片url
    /**
     * Starts at 0, so an entry whose type is never set reads as a recorded video rather than a
     * picture book video.
     */
    private int videoType = 0;  //视频类型(0区分录制视频、1区分绘本视频)

    private String imgUrl;      //小作图片
    private String topImgs;

    /**
     * Here id is an int, while the other picture book entries keep their id as a String. Ids
     * cannot be compared across these types without conversion.
     */
    private int id;
    private String time;

    private int applauseNum;
    private int commentNum;
    /**
     * The flag and the count fields are independent ints. Setting applauseFlag does not change
     * applauseNum, so the two must be updated together.
     */
    private int applauseFlag;
    private int shareNum;
    private int stuId;
    private String stuName;

    private int isDown = 0;

    private int progressLength=0;

    /**
     * This percentage text is separate from progressLength. The two are set independently, and
     * nothing keeps them in step.
     */
    private String downpoint="0%";

    public String getTopImgs() {
        return topImgs;
    }

    public void setTopImgs(String topImgs) {
        this.topImgs = topImgs;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getApplauseNum() {
        return applauseNum;
    }

    public void setApplauseNum(int applauseNum) {
        this.applauseNum = applauseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getApplauseFlag() {
        return applauseFlag;
    }

    public void setApplauseFlag(int applauseFlag) {
        this.applauseFlag = applauseFlag;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getProgressLength() {
        return progressLength;
    }

    public void setProgressLength(int progressLength) {
        this.progressLength = progressLength;
    }

    public String getDownpoint() {
        return downpoint;
    }

    public void setDownpoint(String downpoint) {
        this.downpoint = downpoint;
    }

    public int getIsDown() {
        return isDown;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }

    public int getIsLetter() {
        return isLetter;
    }

    public void setIsLetter(int isLetter) {
        this.isLetter = isLetter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }



    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPaintName() {
        return paintName;
    }

    public void setPaintName(String paintName) {
        this.paintName = paintName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getStuId() {
        return stuId;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }
}
