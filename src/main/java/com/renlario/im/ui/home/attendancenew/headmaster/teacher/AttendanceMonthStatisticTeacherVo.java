/*
 * Plain data holder for one teacher's monthly attendance row. Every field, the counts included, is
 * a String filled by deserialization or by the setters, and nothing is parsed, validated or
 * derived from another field.
 */
package com.renlario.im.ui.home.attendancenew.headmaster.teacher;

/**
 * A teacher's attendance of a month: dy days attended, cd late, zt left early, qk missed
 * checks, kg days absent; letter is the name's first letter for grouping.
 */
public class AttendanceMonthStatisticTeacherVo {
    private String userId;
    private String trueName;
    private String picAddr;
    /**
     * Stored as given; nothing here derives it from trueName, so any grouping depends on the
     * sender filling it.
     */
    private String letter;
    /**
     * This and the four counts after it are text; a caller that needs numbers must parse them and
     * handle empty or non-numeric values.
     */
    private String dy;
    private String cd;
    private String zt;
    private String qk;
    private String kg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getPicAddr() {
        return picAddr;
    }

    public void setPicAddr(String picAddr) {
        this.picAddr = picAddr;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getDy() {
        return dy;
    }

    public void setDy(String dy) {
        this.dy = dy;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getQk() {
        return qk;
    }

    public void setQk(String qk) {
        this.qk = qk;
    }

    public String getKg() {
        return kg;
    }

    public void setKg(String kg) {
        this.kg = kg;
    }
}
