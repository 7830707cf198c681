/*
 * Full view of one diy post: text and URL fields, a string collect flag and read count, plus three
 * nested lists of DiyCommentVo, DiyContentVo and RewardHeadVo. Each element type implements
 * Serializable, so the whole object serializes when the lists themselves are serializable, as
 * ArrayList is.
 */
package com.renlario.im.vo.teach.diy;

import java.io.Serializable;
import java.util.List;

public class DiyDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * readNum is a string, so a count such as 1200 is held as "1200" and needs parsing before
     * arithmetic.
     */
    private String readNum;
    private String desc;
    private String shareUrl;
    private String title;
    private String videoUrl;
    /**
     * The list getters return the stored references, not copies. A caller that appends a comment
     * or clears content changes this object, and an unset list reads as null, not empty.
     */
    private List<DiyCommentVo> commentList;
    private List<DiyContentVo> content;
    private String faceUrl;
    private String goodsId;
    private String headUrl;
    /**
     * isCollect is text, so a check on it must use equals rather than ==.
     */
    private String isCollect;
    private String nickName;
    private List<RewardHeadVo> rewardList;

    public String getReadNum() { return readNum; }
    public void setReadNum(String readNum) { this.readNum = readNum; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public List<DiyCommentVo> getCommentList() { return commentList; }
    public void setCommentList(List<DiyCommentVo> commentList) { this.commentList = commentList; }
    public List<DiyContentVo> getContent() { return content; }
    public void setContent(List<DiyContentVo> content) { this.content = content; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getIsCollect() { return isCollect; }
    public void setIsCollect(String isCollect) { this.isCollect = isCollect; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public List<RewardHeadVo> getRewardList() { return rewardList; }
    public void setRewardList(List<RewardHeadVo> rewardList) { this.rewardList = rewardList; }
}
