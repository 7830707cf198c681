/*
 * Gathers a video's full detail: title, desc, pubName, pubTime and second as text, the videoUrl
 * and faceUrl, and three lists, rewardList, pairseList and commentList, of WonderfulRewardVo,
 * WonderfulPraiseVo and WonderfulCommentVo. The counts are held separately as the Strings
 * commentNum and pairseNum, so they are not computed from the lists and can differ from their
 * sizes.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

import java.util.List;

public class WonderfulDetailVo {
    /**
     * Each list is stored and returned as the very reference passed in, so edits through a getter
     * change this object; all three are null until set.
     */
    private List<WonderfulRewardVo> rewardList;
    private List<WonderfulPraiseVo> pairseList;
    private String title;
    /**
     * isDown is the only int and reads 0 until set; the other flags, isPairse, deleteFlag and
     * editFlag, are Strings and must be compared as text.
     */
    private int isDown;
    private List<WonderfulCommentVo> commentList;
    /**
     * Kept as a String; parse it before arithmetic, and expect Integer.parseInt to throw on null
     * or non-numeric text.
     */
    private String commentNum;
    private String pairseNum;
    private String desc;
    private String isPairse;
    private String pubName;
    private String pubTime;
    private String second;
    private String videoUrl;
    private String deleteFlag;
    private String editFlag;
    private String faceUrl;

    public List<WonderfulRewardVo> getRewardList() { return rewardList; }
    public void setRewardList(List<WonderfulRewardVo> rewardList) { this.rewardList = rewardList; }
    public List<WonderfulPraiseVo> getPairseList() { return pairseList; }
    public void setPairseList(List<WonderfulPraiseVo> pairseList) { this.pairseList = pairseList; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getIsDown() { return isDown; }
    public void setIsDown(int isDown) { this.isDown = isDown; }
    public List<WonderfulCommentVo> getCommentList() { return commentList; }
    public void setCommentList(List<WonderfulCommentVo> commentList) { this.commentList = commentList; }
    public String getCommentNum() { return commentNum; }
    public void setCommentNum(String commentNum) { this.commentNum = commentNum; }
    public String getPairseNum() { return pairseNum; }
    public void setPairseNum(String pairseNum) { this.pairseNum = pairseNum; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getIsPairse() { return isPairse; }
    public void setIsPairse(String isPairse) { this.isPairse = isPairse; }
    public String getPubName() { return pubName; }
    public void setPubName(String pubName) { this.pubName = pubName; }
    public String getPubTime() { return pubTime; }
    public void setPubTime(String pubTime) { this.pubTime = pubTime; }
    public String getSecond() { return second; }
    public void setSecond(String second) { this.second = second; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getDeleteFlag() { return deleteFlag; }
    public void setDeleteFlag(String deleteFlag) { this.deleteFlag = deleteFlag; }
    public String getEditFlag() { return editFlag; }
    public void setEditFlag(String editFlag) { this.editFlag = editFlag; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
}
