/*
 * Holds one entry of a family member list as plain strings that are filled through setters and
 * read back through getters. The only check is the null guard on speakName. The class is
 * Serializable, so an instance can be passed whole to anything that accepts a Serializable object.
 */
package com.renlario.im.vo.me.invitefamily;

import java.io.Serializable;

public class FamilyListVo implements Serializable
{
    private static final long serialVersionUID = 1L;


    private String userId;             //自己家庭成员的id

    private String userPic;

    /**
     * Starts as an empty string rather than null, so it can be read safely before any setter runs.
     */
    private String speakName = "";

    private String phone = "";

    private String isMyself = "";

    private String shareUrl;
    private String inviteStatus = "";     //注册状态

    private String loginPassword = "";     //登陆密码


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getSpeakName() {
        return speakName;
    }

    public void setSpeakName(String speakName) {
        // A null argument is ignored and speakName keeps its last value. For example,
        // setSpeakName("x") followed by setSpeakName(null) still returns "x".
        if(speakName == null) return;
        this.speakName = speakName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // Unlike setSpeakName, this setter stores null as given and replaces the empty-string
        // default. The other String setters here behave the same way.
        this.phone = phone;
    }

    public String getIsMyself() {
        return isMyself;
    }

    public void setIsMyself(String isMyself) {
        this.isMyself = isMyself;
    }

    public String getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
