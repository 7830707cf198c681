package com.renlario.im.notice;

/**
 * Unread state of one notice type, as the notice read-state answer lists it: num unread notices
 * of noticeType, for the child studentId (empty when the notices are the user's own).
 */
public class NoticeVo {
    private int noticeType;
    private int num;
    private String studentId;

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
