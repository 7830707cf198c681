package com.renlario.im.app.vo;

import java.io.Serializable;

/** 活动图片: one picture of an activity (its address). */
public class picsVo implements Serializable {
    private String furl;
    public String getFurl() { return furl; }
    public void setFurl(String furl) { this.furl = furl; }
}
