/*
 * Holds one goods entry: goodsId, imgUrl, prePri and a select flag.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

public class RewardGoodsVo {
    /**
     * select starts false; nothing here clears the flag on other entries when one is set, so a
     * single-choice list must do that itself.
     */
    private boolean select;
    private String prePri;
    private String goodsId;
    private String imgUrl;

    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public String getPrePri() { return prePri; }
    public void setPrePri(String prePri) { this.prePri = prePri; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}
