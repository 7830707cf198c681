package com.renlario.im.vo.home.registration;

import java.util.List;

/**
 * One day of the registration list: the date and that day's entries.
 */
public class RegistrationAllVo {
    private String date;
    private List<RegistrationVo> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<RegistrationVo> getList() {
        return list;
    }

    public void setList(List<RegistrationVo> list) {
        this.list = list;
    }
}
