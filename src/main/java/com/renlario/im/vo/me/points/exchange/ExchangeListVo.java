/*
 * One exchangeable goods row: an int credits cost, string id, name and image URL, and two prices
 * of different types.
 */
package com.renlario.im.vo.me.points.exchange;

public class ExchangeListVo {
    private int credits;
    private String goodsId;
    private String goodsName;
    private String imgUrl;
    /**
     * initPrice is kept as text while price is a float, so the two cannot be compared directly
     * without parsing initPrice first.
     */
    private String initPrice;
    private float price;

    public int getCredits() { return credits; }
    public void setCredits(int credits) { this.credits = credits; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getInitPrice() { return initPrice; }
    public void setInitPrice(String initPrice) { this.initPrice = initPrice; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
}
