/*
 * Carries the signed-in user's profile, school and class ids, and nested lists of students,
 * classes, school settings, hot keys, stories and menu functions as a Serializable bean read and
 * written through plain getters and setters. Two derived members, isParent and
 * getPowerListFiltered, are computed from type and powerList on each call. Both are marked with
 * fastjson's JSONField(serialize = false), so they are left out when the object is written back to
 * JSON. getHotKeyList is the one getter that changes state: it fills a null hotKeyList with an
 * empty list before returning it.
 */
package com.renlario.im.vo;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the login answer gives it (a guest has uid "0"). type: "0" guest,
 * "1"/"11" teacher, "2" parent, "3" headmaster. A parent has studentList, a teacher classList;
 * powerList holds the functions shown on the home menu.
 */
public class UserInfoVo implements Serializable {
    /**
     * A fixed serialVersionUID lets earlier serialized copies still be read after compatible
     * changes to the class; changing the value makes those copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String uid;
    private String userId;
    /**
     * type is kept as a string and compared with string literals, so only exact matches count:
     * "02" or "2 " would not make isParent true.
     */
    private String type;
    private String password;
    private String isrememberpassword;
    private String nickName;
    private String trueName;
    private String sex;
    private String birthday;
    private String phone;
    private String email;
    private String picAddr;
    private String ecode;
    private String position;
    private String levelName;
    private String schoolId;
    private String compName;
    private String clsId;
    private String appDownUrl;
    private FeastVo feastLogo;
    /**
     * The list getters other than getHotKeyList return the stored reference as is, null included,
     * so callers must check for null, and any change they make alters this object.
     */
    private List<StudentVo> studentList;
    private List<ClassVo> classList;
    private List<SchoolConfigVo> schoolConfigList;
    private List<HotKeyVo> hotKeyList;
    private List<StoryVo> storyList;
    private List<FuncInfoVo> powerList;
    /**
     * Written through setLoginName and read through getLoginname; the two accessor names differ in
     * case, but both reach this one field.
     */
    private String loginname;

    public String getLoginname() {
        return loginname;
    }

    public void setLoginName(String loginName) {
        this.loginname = loginName;
    }

    /**
     * The literal is the receiver of equals, so a null type yields false instead of throwing.
     * serialize = false keeps fastjson from writing a derived parent property next to type.
     */
    @JSONField(serialize = false)
    public boolean isParent() {
        return "2".equals(type);
    }

    /**
     * The menu functions, less the entries without a code (the menu looks each code up); the same
     * objects as in powerList, never null.
     */
    @JSONField(serialize = false)
    public List<FuncInfoVo> getPowerListFiltered() {
        // A new list is built on every call, so callers may add to it or remove from it without
        // touching powerList, though the elements are shared. Order follows powerList: for [A with
        // code "home", null, B with code "", C with code null, D with code "msg"], the result is
        // [A, D].
        List<FuncInfoVo> list = new ArrayList<FuncInfoVo>();
        if (powerList != null) {
            for (FuncInfoVo vo : powerList) {
                // TextUtils.isEmpty is true for both a null and a zero-length code, so both are
                // dropped; a code made only of spaces is kept.
                if (vo != null && !TextUtils.isEmpty(vo.getCode())) {
                    list.add(vo);
                }
            }
        }
        return list;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsrememberpassword() {
        return isrememberpassword;
    }

    public void setIsrememberpassword(String isrememberpassword) {
        this.isrememberpassword = isrememberpassword;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getClsId() {
        return clsId;
    }

    public void setClsId(String clsId) {
        this.clsId = clsId;
    }

    public String getAppDownUrl() {
        return appDownUrl;
    }

    public void setAppDownUrl(String appDownUrl) {
        this.appDownUrl = appDownUrl;
    }

    public FeastVo getFeastLogo() {
        return feastLogo;
    }

    public void setFeastLogo(FeastVo feastLogo) {
        this.feastLogo = feastLogo;
    }

    public List<StudentVo> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<StudentVo> studentList) {
        this.studentList = studentList;
    }

    public List<ClassVo> getClassList() {
        return classList;
    }

    public void setClassList(List<ClassVo> classList) {
        this.classList = classList;
    }

    public List<SchoolConfigVo> getSchoolConfigList() {
        return schoolConfigList;
    }

    public void setSchoolConfigList(List<SchoolConfigVo> schoolConfigList) {
        this.schoolConfigList = schoolConfigList;
    }

    public List<HotKeyVo> getHotKeyList() {
        // The new list is stored, not just returned, so items added through the returned reference
        // stay in hotKeyList. After setHotKeyList(null), the next call creates a fresh empty list.
        if (hotKeyList == null) hotKeyList = new java.util.ArrayList<>(); // the search screens add to it; clearing sets null
        return hotKeyList;
    }

    public void setHotKeyList(List<HotKeyVo> hotKeyList) {
        this.hotKeyList = hotKeyList;
    }

    public List<StoryVo> getStoryList() {
        return storyList;
    }

    public void setStoryList(List<StoryVo> storyList) {
        this.storyList = storyList;
    }

    public List<FuncInfoVo> getPowerList() {
        return powerList;
    }

    public void setPowerList(List<FuncInfoVo> powerList) {
        this.powerList = powerList;
    }
}
