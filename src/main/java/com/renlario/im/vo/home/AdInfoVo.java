package com.renlario.im.vo.home;

/**
 * A banner of the home page: its picture, title, and where a tap leads (type 1 web page, 2 a detail
 * screen of the app, redictUrl the target).
 */
public class AdInfoVo {
    private int type;
    private String title;
    private String imgUrl;
    private String redictUrl;

    @Override
    public String toString() {
        return "AdInfoVo{type=" + type + ", title=" + title + ", imgUrl=" + imgUrl + ", redictUrl="
                + redictUrl + "}";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRedictUrl() {
        return redictUrl;
    }

    public void setRedictUrl(String redictUrl) {
        this.redictUrl = redictUrl;
    }
}
