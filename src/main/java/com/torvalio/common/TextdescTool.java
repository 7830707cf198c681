package com.torvalio.common;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间、年龄等的文字描述
 */
public class TextdescTool {

    /**
     * Milliseconds as "mm:ss", e.g. 95000 gives "01:35"; an hour or more gives "h:mm:ss".
     */
    public static String formatMilliseconds(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * Same for a decimal string; an empty or unparsable one gives "00:00".
     */
    public static String formatMilliseconds(String millis) {
        try {
            return formatMilliseconds(Long.parseLong(millis.trim()));
        } catch (Exception e) {
            return formatMilliseconds(0);
        }
    }

    /**
     * Full years from a "yyyy-MM-dd" (or the older screens' "yyyyMMdd") birthday to today, 0 when it doesn't parse or lies ahead.
     */
    public static int dateToAge1(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        try {
            Date birth = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(birthday.replace("-", ""));
            Calendar b = Calendar.getInstance();
            b.setTime(birth);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * How long ago a time in milliseconds (as a decimal string) was: "刚刚" under a minute, "n分钟前",
     * "n小时前", "n天前" up to a week, then the date "yyyy-MM-dd". Throws on an unparsable string.
     */
    public static String timeDifference(String millis) {
        long time = Long.parseLong(millis.trim());
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 3600 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 3600 * 1000L) {
            return diff / (3600 * 1000L) + "小时前";
        } else if (diff < 7 * 24 * 3600 * 1000L) {
            return diff / (24 * 3600 * 1000L) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
