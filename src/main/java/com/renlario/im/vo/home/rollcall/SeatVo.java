package com.renlario.im.vo.home.rollcall;

/**
 * A seat of the roll call history: the student and his roll call state (type).
 */
public class SeatVo {
    private String sid;
    private String sname;
    private String type;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
