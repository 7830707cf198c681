package com.renlario.im.vo.home.registration;

/**
 * One registration (a check in or out): who, at what time ("HH:mm"), what kind, and its snapshot.
 */
public class RegistrationVo {
    private String userName;
    private String time;
    private String type;
    private String attachUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }
}
