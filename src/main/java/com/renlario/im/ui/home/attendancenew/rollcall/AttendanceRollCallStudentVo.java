/*
 * One student's entry in the roll call lists. It holds the student's id, name and picture, the
 * check-in time, two check-in flags that are set separately, and a selection flag for the list.
 */
package com.renlario.im.ui.home.attendancenew.rollcall;

/**
 * A student in the roll call lists: checked in at time, by card and/or by roll call; selected is
 * the local choice in the list.
 */
public class AttendanceRollCallStudentVo {
    private String studentId;
    private String studentName;
    private String headPic;
    /**
     * The check-in time is text and is not parsed here.
     */
    private String time;
    /**
     * This flag and checkInByRollCall are independent: both can be true, or neither.
     */
    private boolean checkInByCard;
    private boolean checkInByRollCall;
    /**
     * Local list state. It starts as false, and nothing here ties it to the check-in flags.
     */
    private boolean selected;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCheckInByCard() {
        return checkInByCard;
    }

    public void setCheckInByCard(boolean checkInByCard) {
        this.checkInByCard = checkInByCard;
    }

    public boolean isCheckInByRollCall() {
        return checkInByRollCall;
    }

    public void setCheckInByRollCall(boolean checkInByRollCall) {
        this.checkInByRollCall = checkInByRollCall;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
