package com.renlario.im.vo.home.recipes;

/**
 * One dish as sent when a week's recipe is saved: the day (week), meal number (no), picture and
 * text.
 */
public class WeekRecipeVo {
    private String week;
    private String coverurl;
    private String cookContent;
    private String no;

    public WeekRecipeVo(String week, String coverurl, String cookContent, String no) {
        this.week = week;
        this.coverurl = coverurl;
        this.cookContent = cookContent;
        this.no = no;
    }

    @Override
    public String toString() {
        return "WeekRecipeVo{week=" + week + ", no=" + no + ", coverurl=" + coverurl
                + ", cookContent=" + cookContent + "}";
    }

    public String getWeek() {
        return week;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public String getCookContent() {
        return cookContent;
    }

    public String getNo() {
        return no;
    }
}
