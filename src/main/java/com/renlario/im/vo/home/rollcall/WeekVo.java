/*
 * Pairs a date string with its display label, both set together in the constructor.
 */
package com.renlario.im.vo.home.rollcall;

public class WeekVo{
    //日期
    private String date;
    //日期和星期 11，星期三
    private String dayAndWeek;

    public WeekVo(String date, String dayAndWeek) {
        this.date = date;
        this.dayAndWeek = dayAndWeek;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayAndWeek() {
        return dayAndWeek;
    }

    public void setDayAndWeek(String dayAndWeek) {
        this.dayAndWeek = dayAndWeek;
    }

    @Override
    public String toString() {
        // Returns only the label, so anything that shows the object through toString displays the
        // label and not the date.
        return dayAndWeek;
    }
}
