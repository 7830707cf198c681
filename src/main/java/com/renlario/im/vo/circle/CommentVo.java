/*
 * Holds one comment: its id and text, the writer's nick name, user id and picture, a second nick
 * name and user id pair (comNickName, comUserId), a list of image strings, a publish time and an
 * isPubLike flag. All are plain properties.
 */
package com.renlario.im.vo.circle;

import java.util.List;

public class CommentVo {
    private String commentId;
    private String content;
    private String nickName;
    private String userId;
    /**
     * isPubLike is a string, not a boolean, and its values are not checked here.
     */
    private String isPubLike;
    private String comNickName;
    private String comUserId;
    /**
     * imgList stays null until set, and getImgList returns it unchanged, so callers check for null
     * before iterating.
     */
    private List<String> imgList;
    private String picAddr;
    private String pubTime;

    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getIsPubLike() { return isPubLike; }
    public void setIsPubLike(String isPubLike) { this.isPubLike = isPubLike; }
    public String getComNickName() { return comNickName; }
    public void setComNickName(String comNickName) { this.comNickName = comNickName; }
    public String getComUserId() { return comUserId; }
    public void setComUserId(String comUserId) { this.comUserId = comUserId; }
    public List<String> getImgList() { return imgList; }
    public void setImgList(List<String> imgList) { this.imgList = imgList; }
    public String getPicAddr() { return picAddr; }
    public void setPicAddr(String picAddr) { this.picAddr = picAddr; }
    public String getPubTime() { return pubTime; }
    public void setPubTime(String pubTime) { this.pubTime = pubTime; }
}
