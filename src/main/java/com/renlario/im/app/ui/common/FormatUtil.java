/*
 * Formats and parses date strings with SimpleDateFormat in the China locale. Parse failures become
 * fallback values instead of exceptions: 0 for millisecond results, and for text either the input
 * itself or an empty string.
 */
package com.renlario.im.app.ui.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换 (旧版界面)
 */
public class FormatUtil {
	/**
	 * Only static helpers are offered, so the class is never instantiated.
	 */
	private FormatUtil() {
	}

	/** 当前时间, 按 pattern 格式 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 按 pattern 解析的时间毫秒数, 解析不了时是 0 */
	public static long getDate(String pattern, String date) {
		return dateToLong(date, pattern);
	}

	/** 把 fromPattern 格式的 date 转为 toPattern 格式, 解析不了时原样返回 */
	public static String getDate(String fromPattern, String toPattern, String date) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date);
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/** 同 getDate(fromPattern, toPattern, date), 解析不了时返回空串 */
	public static String getDate2(String fromPattern, String toPattern, String date) {
		String r = getDate(fromPattern, toPattern, date);
		// A result equal to the input under two different patterns is treated as the echo of a
		// failed parse. For example, "abc" converted from "yyyy-MM-dd" to "MM/dd" comes back as
		// "abc" and is turned into an empty string.
		return r.equals(date) && !fromPattern.equals(toPattern) ? "" : r;
	}

	public static long dateToLong(String date, String pattern) {
		// Null and unparsable text both give 0, the same value as the epoch itself.
		if (date == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String longToDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 毫秒数 (文字) 转为 pattern 格式, 不是数字时原样返回 */
	public static String longToDate(String millis, String pattern) {
		try {
			// Whitespace around the number is trimmed; a null input hits the NullPointerException
			// branch and is returned as null.
			return longToDate(Long.parseLong(millis.trim()), pattern);
		} catch (NumberFormatException | NullPointerException e) {
			return millis;
		}
	}

	public static String longToDate(long millis) {
		return longToDate(millis, "yyyy-MM-dd HH:mm:ss");
	}
}
