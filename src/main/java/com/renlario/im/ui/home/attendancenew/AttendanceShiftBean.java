package com.renlario.im.ui.home.attendancenew;

/**
 * The working hours (shifts) of a day: morning and afternoon, as text.
 */
public class AttendanceShiftBean {
    private String am;
    private String pm;

    public String getAm() {
        return am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }
}
