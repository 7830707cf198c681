package com.renlario.im.vo.home.registration;

import java.io.Serializable;

/**
 * A sign-in shown in detail: its status text, the body temperature ("0" or "0.00" when none) and
 * its pictures as a JSON array of urls.
 */
public class SigninVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String personHeat;
    private String pics;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPersonHeat() {
        return personHeat;
    }

    public void setPersonHeat(String personHeat) {
        this.personHeat = personHeat;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }
}
