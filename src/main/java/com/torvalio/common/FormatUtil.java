package com.torvalio.common;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、数字、图片地址的格式化
 */
public class FormatUtil {

    /**
     * The value of a query parameter in a URL, e.g. "a.jpg?width=600&height=400" and "width"
     * give "600". Null when the URL has no such parameter.
     */
    public static String getValueByName(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Appends the width and height of the local image to the uploaded URL, e.g.
     * "x.jpg?width=600&height=400". The URL is returned unchanged if the image can't be read.
     */
    public static String appendWh(String localPath, String url) {
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(url)) {
            return url;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "width=" + options.outWidth + "&height=" + options.outHeight;
    }

    /**
     * Asks the file server for a copy of the photo of the given size through the wh parameter,
     * e.g. "a.jpg?wh=360/360/s1"; keepRatio adds the "/s1" (scale) flag.
     */
    public static String compressPhoto(String url, int width, int height, boolean keepRatio) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "wh=" + width + "/" + height + (keepRatio ? "/s1" : "");
    }

    /**
     * The ratio from the URL's width and height parameters: width / height when widthByHeight,
     * else height / width. 1 when either is missing or not a positive number.
     */
    public static float getRatio(String url, boolean widthByHeight) {
        try {
            float w = Float.parseFloat(getValueByName(url, "width"));
            float h = Float.parseFloat(getValueByName(url, "height"));
            if (w > 0 && h > 0) {
                return widthByHeight ? w / h : h / w;
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * The value rounded half up to the given number of fraction digits, e.g. 2 and 3.456 give
     * "3.46", 2 and 3 give "3.00".
     */
    public static String keepFractionDigits(int digits, double value) {
        return new BigDecimal(Double.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String keepFractionDigits(int digits, float value) {
        return new BigDecimal(Float.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String transform(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Reformats a date string, e.g. "2017-03", "yyyy-MM", "yyyy年M月" give "2017年3月". The input
     * is returned unchanged if it doesn't match fromPattern.
     */
    public static String transform(String date, String fromPattern, String toPattern) {
        try {
            return transform(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date), toPattern);
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * True if the whole string is a date in the pattern: "2017-03" is right for "yyyy-MM" but not
     * for "yyyy".
     */
    public static boolean isFormatRight(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(date, pos) != null && pos.getIndex() == date.length();
    }

    /**
     * Milliseconds of the date string in the pattern, 0 if it doesn't parse.
     */
    public static long dateToLong(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String longToDate(long millis, String pattern) {
        return transform(new Date(millis), pattern);
    }

    /** The same for a time sent as text (ms); text that is no number gives "". */
    public static String longToDate(String millis, String pattern) {
        try {
            return longToDate(Long.parseLong(millis.trim()), pattern);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Same as dateToLong, with the pattern first.
     */
    public static long getDate(String pattern, String date) {
        return dateToLong(date, pattern);
    }
}
