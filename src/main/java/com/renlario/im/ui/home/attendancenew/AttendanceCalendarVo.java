package com.renlario.im.ui.home.attendancenew;

import android.text.TextUtils;

/**
 * One day of the attendance calendar: day of month ("" for a blank cell) and its status: "0"
 * normal, another code abnormal, empty for no attendance.
 */
public class AttendanceCalendarVo {
    private String day;
    private String status;

    /**
     * The day as a number, 0 for a blank cell.
     */
    public int getDayInt() {
        try {
            return TextUtils.isEmpty(day) ? 0 : Integer.parseInt(day.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isNormal() {
        return "0".equals(status);
    }

    public boolean isAbnormal() {
        return !TextUtils.isEmpty(status) && !isNormal();
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
