/*
 * Full goods record for an exchange page: prices and fee as floats, credits and num as ints, text
 * fields, and a list of banner image strings. It implements Serializable, which works for the
 * whole object only if the stored list implementation is serializable too.
 */
package com.renlario.im.vo.me.points.exchange;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A float cannot hold most decimal amounts exactly; 0.1, for example, has no exact float form,
     * so sums of price and tranFee can differ slightly from decimal arithmetic.
     */
    private float price;
    private int credits;
    private float tranFee;
    private String goodsName;
    private int num;
    private String initPrice;
    private List<String> bannerList;
    private String desc;
    private String goodsId;
    private String imgUrl;
    private String shareUrl;

    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public int getCredits() { return credits; }
    public void setCredits(int credits) { this.credits = credits; }
    public float getTranFee() { return tranFee; }
    public void setTranFee(float tranFee) { this.tranFee = tranFee; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getInitPrice() { return initPrice; }
    public void setInitPrice(String initPrice) { this.initPrice = initPrice; }
    /**
     * Returns the stored list itself, not a copy, so a caller adding or removing banners changes
     * this object.
     */
    public List<String> getBannerList() { return bannerList; }
    public void setBannerList(List<String> bannerList) { this.bannerList = bannerList; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
