/*
 * Summary card for a diy post: the cover and head image URLs, goodsId, author nickName, read count
 * and title, all strings. It holds a subset of DiyDetailVo's fields under the same names, but the
 * two classes share no code, so a change to one is not carried to the other.
 */
package com.renlario.im.vo.teach.diy;

public class DiyInfoVo {
    private String faceUrl;
    private String goodsId;
    private String headUrl;
    private String nickName;
    private String readNum;
    private String title;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getHeadUrl() { return headUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getReadNum() { return readNum; }
    public void setReadNum(String readNum) { this.readNum = readNum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
