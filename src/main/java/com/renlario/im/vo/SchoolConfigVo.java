/*
 * Holds a school's id and name, feature switches for payment, adding friends, dynamics and class
 * dynamics, and a payment unit id. Each switch is a raw String with no parsing or default. A
 * getter therefore returns null when the value was never set, and callers must decide how to treat
 * null and each string value.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * 所属学校配置功能信息Vo
 */
public class SchoolConfigVo implements Serializable {
    private static final long serialVersionUID = -1L;
    private String schoolId;//学校id
    private String schoolName;//学校名
    /**
     * Switch values are kept as strings; nothing here turns them into booleans.
     */
    private String isOpenPay;//是否开通缴费功能
    private String isAddFriend;//是否开启主动加好友功能
    private String isOpenDynamic;//是否开启动态功能
    private String isOpenClassshow;//是否开启班级动态功能


    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getIsOpenPay() {
        return isOpenPay;
    }

    public void setIsOpenPay(String isOpenPay) {
        this.isOpenPay = isOpenPay;
    }

    public String getIsAddFriend() {
        return isAddFriend;
    }

    public void setIsAddFriend(String isAddFriend) {
        this.isAddFriend = isAddFriend;
    }

    public String getIsOpenDynamic() {
        return isOpenDynamic;
    }

    public void setIsOpenDynamic(String isOpenDynamic) {
        this.isOpenDynamic = isOpenDynamic;
    }

    public String getIsOpenClassshow() {
        return isOpenClassshow;
    }

    public void setIsOpenClassshow(String isOpenClassshow) {
        this.isOpenClassshow = isOpenClassshow;
    }

    /**
     * Declared after the accessors, but it is an ordinary field of the same object that sits
     * beside the school's switches.
     */
    private String compInfoId;//缴费单位id

    public String getCompInfoId() {
        return compInfoId;
    }

    public void setCompInfoId(String compInfoId) {
        this.compInfoId = compInfoId;
    }
}
