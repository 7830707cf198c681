package com.renlario.im.vo;

import java.io.Serializable;

/**
 * A top message of the home page. redictType tells where a tap leads, resDesc holds the target
 * (an url or an id).
 */
public class MsgTopVo implements Serializable {
    private String title;
    private String titlename;
    private String redictType;
    private String resDesc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }

    public String getRedictType() {
        return redictType;
    }

    public void setRedictType(String redictType) {
        this.redictType = redictType;
    }

    public String getResDesc() {
        return resDesc;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }
}
