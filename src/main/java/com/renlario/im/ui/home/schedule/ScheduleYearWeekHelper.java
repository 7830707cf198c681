/*
 * Steps through six-digit year-week strings made of a four-digit year and a two-digit week, such
 * as 202010. Static helpers compute the neighbouring week and roll over year ends with
 * DateUtil.getWeeksOfYear. An instance keeps a fixed base week and a moving current week, which
 * goToInit, goToPrevious and goToNext update and return.
 */
package com.renlario.im.ui.home.schedule;

import android.text.TextUtils;

import com.torvalio.common.DateUtil;

public class ScheduleYearWeekHelper {

    /**
     * Returned by getYear and getWeek for a string that fails isLegal.
     */
    private static final int ERROR = -1;

    private String initYearWeek;
    private String currentYearWeek;

    public static String getYearWeekPrev(String yearWeek) {
        if (TextUtils.isEmpty(yearWeek)) {
            return yearWeek;
        }
        int year = getYear(yearWeek);
        int week = getWeek(yearWeek) - 1;
        // Week 1 steps back into the last week of the previous year: 202001 becomes year 2019 with
        // week getWeeksOfYear(2019).
        if (week == 0) {
            --year;
            week = DateUtil.getWeeksOfYear(year);
        }
        return year + toDoubleDigit(week);
    }

    public static String getYearWeekNext(String yearWeek) {
        if (TextUtils.isEmpty(yearWeek)) {
            return yearWeek;
        }
        int year = getYear(yearWeek);
        int week = getWeek(yearWeek);
        int weeksOfYear = DateUtil.getWeeksOfYear(year);
        int newWeek = week + 1;
        // Past the year's last week it wraps to week 01 of the next year; otherwise 202010 becomes
        // 202011.
        if (newWeek > weeksOfYear) {
            year = year + 1;
            newWeek = 1;
        }
        return year + toDoubleDigit(newWeek);
    }

    public String getInitYearWeek() {
        return initYearWeek;
    }

    public void setInitYearWeek(String initYearWeek) {
        // Only the first legal value is taken; later calls leave both fields unchanged, so the
        // base stays fixed.
        if (!isLegal(initYearWeek)) {
            return;
        }
        if (!TextUtils.isEmpty(this.initYearWeek)) {
            return;
        }
        this.initYearWeek = initYearWeek;
        this.currentYearWeek = initYearWeek;
    }

    /**
     * 设置当前时间
     */
    public void setCurrentYearWeek(String currentYearWeek) {
        // Not checked with isLegal, unlike setInitYearWeek.
        this.currentYearWeek = currentYearWeek;
    }

    /**
     * 获取最后保存时间 当前时间
     */
    public String getCurrentYearWeek() {
        return currentYearWeek;
    }

    public String goToInit() {
        // Returns to the stored base week, or to null if no legal base was ever set.
        currentYearWeek = initYearWeek;
        return currentYearWeek;
    }

    public String goToPrevious() {
        currentYearWeek = getYearWeekPrev(currentYearWeek);
        return currentYearWeek;
    }

    public String goToNext() {
        currentYearWeek = getYearWeekNext(currentYearWeek);
        return currentYearWeek;
    }

    /**
     * Legal means exactly six characters, all digits.
     */
    private static boolean isLegal(String yearWeek) {
        if (TextUtils.isEmpty(yearWeek)) {
            return false;
        }
        if (yearWeek.length() != 6) {
            return false;
        }
        if (!TextUtils.isDigitsOnly(yearWeek)) {
            return false;
        }
        return true;
    }

    private static int getYear(String yearWeek) {
        if (!isLegal(yearWeek)) {
            return ERROR;
        }
        return Integer.valueOf(yearWeek.substring(0, 4));
    }

    private static int getWeek(String yearWeek) {
        if (!isLegal(yearWeek)) {
            return ERROR;
        }
        return Integer.valueOf(yearWeek.substring(4, 6));
    }

    /**
     * Pads to two digits, so 7 becomes 07, and keeps only the first two characters of longer
     * results, so 123 becomes 12.
     */
    private static String toDoubleDigit(int num) {
        String str = String.valueOf(num);
        int length = str.length();
        if (length < 2) {
            str = "0" + str;

        } else if (length > 2) {
            str = str.substring(0, 2);
        }
        return str;
    }

}
