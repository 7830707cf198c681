/*
 * Carries one teaching plan entry as plain strings with getters and setters and no logic; nothing
 * is parsed or checked, so each value is read back exactly as it was set, and an unset field reads
 * as null.
 */
package com.renlario.im.vo.home.teachplan;

/**
 * A teaching plan: class, teacher, title, weeks, its page; isBack "1" answered, isRead "1" read.
 */
public class TeachPlanVo {
    private String className;
    private String teacherName;
    private String title;
    /**
     * Weeks is a String, so a count such as 3 is held as "3" and needs parsing before any
     * arithmetic.
     */
    private String weeks;
    private String creTime;
    /**
     * These flags are strings, so a check must use equals("1"); == would compare object identity,
     * not text.
     */
    private String isBack;
    private String isRead;
    private String url;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getCreTime() {
        return creTime;
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
