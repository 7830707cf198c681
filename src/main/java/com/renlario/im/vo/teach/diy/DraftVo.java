/*
 * Full diy draft: description, cover, goodsId, title, video image and video URLs, plus a list of
 * DraftContentVo items. It is Serializable, and so is DraftContentVo, so the draft serializes
 * whole when its list implementation does.
 */
package com.renlario.im.vo.teach.diy;

import java.io.Serializable;
import java.util.List;

public class DraftVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * getContent returns the stored list itself, so editing it changes the draft, and while unset
     * it is null rather than empty.
     */
    private List<DraftContentVo> content;
    private String desc;
    private String faceUrl;
    private String goodsId;
    private String title;
    private String videoImgUrl;
    private String videoUrl;

    public List<DraftContentVo> getContent() { return content; }
    public void setContent(List<DraftContentVo> content) { this.content = content; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getVideoImgUrl() { return videoImgUrl; }
    public void setVideoImgUrl(String videoImgUrl) { this.videoImgUrl = videoImgUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
}
