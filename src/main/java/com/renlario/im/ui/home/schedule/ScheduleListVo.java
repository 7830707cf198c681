/*
 * One day of a week schedule, which implements Serializable and is written to JSON by fastjson.
 * The date, week day name and morning and afternoon text are written out; the today and expend
 * flags are left out of the output.
 */
package com.renlario.im.ui.home.schedule;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One day row of a week schedule: date (yyyy-MM-dd), week day name, morning and afternoon
 * content. today and expend are list state, not sent.
 */
public class ScheduleListVo implements Serializable {
    private String courseDate;
    private String courseWeek;
    private String morningContent;
    private String afternoonContent;
    private boolean today;
    private boolean expend;

    /**
     * serialize = false keeps this getter out of fastjson output, so the flag is never sent. The
     * setter remains, so a reply that carries the key can still set the flag when it is parsed.
     */
    @JSONField(serialize = false)
    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * Also left out of fastjson output, in the same way as today.
     */
    @JSONField(serialize = false)
    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public String getCourseDate() {
        return courseDate;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public String getCourseWeek() {
        return courseWeek;
    }

    public void setCourseWeek(String courseWeek) {
        this.courseWeek = courseWeek;
    }

    public String getMorningContent() {
        return morningContent;
    }

    public void setMorningContent(String morningContent) {
        this.morningContent = morningContent;
    }

    public String getAfternoonContent() {
        return afternoonContent;
    }

    public void setAfternoonContent(String afternoonContent) {
        this.afternoonContent = afternoonContent;
    }
}
