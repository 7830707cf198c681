/*
 * Holds one student of a class as seven text fields that are set and read one by one. Being
 * Serializable, it can be written whole. No method checks or converts a value, so each field is
 * null until set.
 */
package com.renlario.im.vo.home.remark;

import java.io.Serializable;

/**
 * A student of a class in the remark (评语) lists: name, picture, seat and card, and when last
 * remarked.
 */
public class ClassStudentVo implements Serializable {
    private String studentId;
    private String studentName;
    private String studentPic;
    /**
     * Sex is text, and its values are not interpreted here.
     */
    private String sex;
    /**
     * Seat and card numbers are text, so leading zeros survive; for example, "007" stays "007",
     * where an int would give 7.
     */
    private String seatNum;
    private String cardNo;
    /**
     * The last remark time is text as received; nothing here parses it.
     */
    private String lastComTime;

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

    public String getStudentPic() {
        return studentPic;
    }

    public void setStudentPic(String studentPic) {
        this.studentPic = studentPic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getLastComTime() {
        return lastComTime;
    }

    public void setLastComTime(String lastComTime) {
        this.lastComTime = lastComTime;
    }
}
