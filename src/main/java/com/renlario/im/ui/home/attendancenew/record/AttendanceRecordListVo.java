/*
 * One student's row in the class attendance record list: id, name, picture, grouping letter and
 * count of days attended, all held as text exactly as received.
 */
package com.renlario.im.ui.home.attendancenew.record;

/**
 * A student's attendance record of the period: attDays days attended; firstPY is the name's
 * first letter for grouping.
 */
public class AttendanceRecordListVo {
    private String studentId;
    private String stuName;
    private String headPic;
    /**
     * Set by the sender; nothing here computes it from stuName.
     */
    private String firstPY;
    /**
     * This is text, not a number, so it must be parsed before comparing or summing.
     */
    private String attDays;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public String getAttDays() {
        return attDays;
    }

    public void setAttDays(String attDays) {
        this.attDays = attDays;
    }
}
