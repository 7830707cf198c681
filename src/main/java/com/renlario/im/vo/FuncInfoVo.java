package com.renlario.im.vo;

import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A function (menu entry) the user has: code names it (see Constants.FUNC_CODE), isUse tells if it
 * may be used ("2"), freeVal the free trial length. unreadNum and festivalLogo are local state.
 */
public class FuncInfoVo implements Serializable {
    private String code;
    private String isUse;
    private String freeVal;
    private int unreadNum;
    private transient Drawable festivalLogo;

    @JSONField(serialize = false, deserialize = false)
    public Drawable getFestivalLogo() {
        return festivalLogo;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setFestivalLogo(Drawable festivalLogo) {
        this.festivalLogo = festivalLogo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getFreeVal() {
        return freeVal;
    }

    public void setFreeVal(String freeVal) {
        this.freeVal = freeVal;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}

