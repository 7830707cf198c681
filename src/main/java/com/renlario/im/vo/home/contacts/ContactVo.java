package com.renlario.im.vo.home.contacts;

/**
 * A contact (teacher or parent): name, phone, and the name's first letter (firtPy) for grouping.
 */
public class ContactVo {
    private String userName;
    private String phone;
    private String firtPy;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirtPy() {
        return firtPy;
    }

    public void setFirtPy(String firtPy) {
        this.firtPy = firtPy;
    }
}
