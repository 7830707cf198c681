/*
 * Static helpers for dates held as year, 1-based month and day ints or as yyyy-MM-dd strings,
 * built on Calendar in the default time zone. Each today check reads the current date afresh
 * through getCurrentYear, getCurrentMonth and getCurrentDay. The next and previous day helpers
 * rely on Calendar's lenient set rolling an out-of-range day into the neighbouring month or year.
 * getDateArrInt is the shared parser behind isDateString and the string form of isToday.
 */
package com.torvalio.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    public static String getYyyyMMdd() {
        // Parts are not zero-padded, so month 3 and day 7 end in "-3-7", unlike the output of
        // DateToYyyyMMdd.
        return getCurrentYear() + "-" + getCurrentMonth() + "-" + getCurrentDay();
    }

    /**
     * @param date 2016-01-01
     */
    public static Date yyyyMMddToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date datte = null;
        try {
            // On a ParseException the stack trace is printed and null is returned; the default
            // lenient format rolls an out-of-range month such as 13 into the next year.
            datte = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datte;
    }

    /**
     * @return 2016-01-01
     */
    public static String DateToYyyyMMdd(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-12 range every other helper here
        // expects.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否是今天之前的日期
     *
     * @param month 1-12
     * @param day   1-31
     */
    public static boolean isBeforeToday(int year, int month, int day) {
        // Compares year, then month, then day; e.g. today in June and the input in May of the same
        // year returns true at the month step, whatever the day.
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        int currentDay = getCurrentDay();
        if (year < currentYear) {
            return true;
        } else if (year == currentYear && month < currentMonth) {
            return true;
        } else if (year == currentYear && month == currentMonth && day < currentDay) {
            return true;
        }
        return false;
    }

    /**
     * 是否是今天之后的日期
     *
     * @param month 1-12
     * @param day   1-31
     */
    public static boolean isAfterToday(int year, int month, int day) {
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        int currentDay = getCurrentDay();

        // Mirror of isBeforeToday; today itself is false for both checks.
        if (year > currentYear) {
            return true;
        } else if (year == currentYear && month > currentMonth) {
            return true;
        } else if (year == currentYear && month == currentMonth && day > currentDay) {
            return true;
        }
        return false;
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(String dateString, String separator) {
        // Malformed strings return false here instead of throwing.
        if (!DateUtil.isDateString(dateString, separator)) return false;
        int[] dateArrInt = DateUtil.getDateArrInt(dateString, separator);
        return isToday(dateArrInt[0], dateArrInt[1], dateArrInt[2]);
    }

    /**
     * 是否是今天
     *
     * @param month 1-12
     * @param day   1-31
     */
    public static boolean isToday(int year, int month, int day) {
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        int currentDay = getCurrentDay();
        return year == currentYear && month == currentMonth && day == currentDay;
    }

    /**
     * 判断日期格式是否正确
     *
     * @param date      2017-06-19
     * @param separator -
     */
    public static boolean isDateString(String date, String separator) {
        return DateUtil.getDateArrInt(date, separator) != null;
    }

    /**
     * 获取年月日
     *
     * @param date      2017-06-19
     * @param separator -
     */
    public static int[] getDateArrInt(String date, String separator) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(separator)) return null;
        // The separator is used as a regex, and split drops trailing empty parts, so "2017-06-"
        // yields two parts and null; exactly three parts are required.
        String[] split = date.split(separator);
        if (split.length != 3) return null;
        // Needed because TextUtils.isDigitsOnly returns true for an empty string, which a blank
        // part becomes after trim.
        for (String part : split) if (part.trim().isEmpty()) return null;
        if (TextUtils.isDigitsOnly(split[0].trim()) && TextUtils.isDigitsOnly(split[1].trim()) && TextUtils.isDigitsOnly(split[2].trim())) {
            // Only digits pass, so no sign is possible, but a digit run longer than int range
            // makes Integer.valueOf throw NumberFormatException.
            return new int[]{Integer.valueOf(split[0].trim()), Integer.valueOf(split[1].trim()), Integer.valueOf(split[2].trim())};
        }
        return null;
    }

    /**
     * 得到某一年周的总数
     *
     * @param year 2016
     */
    public static int getWeeksOfYear(int year) {
        Calendar c = new GregorianCalendar();
        // Uses the last second of 31 December, so the result is that day's week under the rules
        // below, which comes to 52 or 53.
        c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return getWeeksOfYear(c.getTime());
    }

    /**
     * 得到某一日期在当年的周数
     */
    public static int getWeeksOfYear(Date date) {
        Calendar c = new GregorianCalendar();
        // With Monday first and 7 minimal days, week 1 starts on the first Monday of the year;
        // earlier days count as the previous year's last week.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(7);
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 获取指定日期是星期几
     * @param year 2015
     * @param month 10
     * @param day   21
     */
    public static int getDayOfWeek(int year, int month, int day) {
        Calendar instance = Calendar.getInstance();
        // month - 1 converts to Calendar's 0-based month; the result runs from Calendar.SUNDAY (1)
        // to Calendar.SATURDAY (7).
        instance.set(year, month - 1, day);
        return instance.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Resetting the day to 1 keeps today's day from pushing a shorter month over; a 31 left in
        // February would resolve into March and report 31.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Calendar.DATE is the day of month, so the result is 28 to 31 for the given year and
        // month.
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public static boolean isCurrentMonth(int year, int month) {
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        if (currentYear == year && currentMonth == month)
            return true;
        else
            return false;
    }

    public static String getDoubleDigits(int val) {
        return val < 10 ? "0" + val : String.valueOf(val);
    }

    public static int[] getNextDay(int year, int month, int day) {
        int[] spot = {0, 0, 0};
        Calendar calendar = Calendar.getInstance();
        // Lenient Calendar rolls day + 1 past the month end: 31 December of year Y becomes 1
        // January of Y + 1.
        calendar.set(year, month - 1, day + 1);
        spot[0] = calendar.get(Calendar.YEAR);
        spot[1] = calendar.get(Calendar.MONTH) + 1;
        spot[2] = calendar.get(Calendar.DATE);
        return spot;
    }

    public static int[] getPrevDay(int year, int month, int day) {
        int[] spot = {0, 0, 0};
        Calendar calendar = Calendar.getInstance();
        // A day of 0 rolls back into the previous month, so the first of March gives 28 or 29
        // February depending on the leap year.
        calendar.set(year, month - 1, day - 1);
        spot[0] = calendar.get(Calendar.YEAR);
        spot[1] = calendar.get(Calendar.MONTH) + 1;
        spot[2] = calendar.get(Calendar.DATE);
        return spot;
    }

    public static boolean isSaturday(int year, int month, int day) {
        Calendar instance = Calendar.getInstance();
        instance.set(year, month - 1, day);
        // Same 0-based month conversion as getDayOfWeek; isSunday below checks Calendar.SUNDAY the
        // same way.
        return instance.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    public static boolean isSunday(int year, int month, int day) {
        Calendar instance = Calendar.getInstance();
        instance.set(year, month - 1, day);
        return instance.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }


}
