/*
 * One row of a draft list with goodsId, nickName, title and faceUrl as strings, the same names
 * DiyInfoVo uses, without readNum or headUrl and with no behaviour.
 */
package com.renlario.im.vo.teach.diy;

public class DraftListVo {
    private String goodsId;
    private String nickName;
    private String title;
    private String faceUrl;

    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
}
