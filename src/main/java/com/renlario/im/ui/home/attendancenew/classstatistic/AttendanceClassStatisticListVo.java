/*
 * Holds one class's attendance row for a day as the server sends it.
 */
package com.renlario.im.ui.home.attendancenew.classstatistic;

/**
 * Attendance of one class on a day: yd students due, sd present, percentage present.
 */
public class AttendanceClassStatisticListVo {
    private String className;
    private String yd;
    private String sd;
    /**
     * Kept as text as sent; nothing here parses it or derives it from yd and sd.
     */
    private String percentage;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getYd() {
        return yd;
    }

    public void setYd(String yd) {
        this.yd = yd;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
