package com.renlario.im.command;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renlario.im.vo.CustomerVo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 时间、年龄、用户名等的文字描述(旧版); the time and age rules hand on to com.torvalio.common.TextdescTool.
 */
public class TextdescTool {

	/**
	 * How long ago a time in milliseconds (decimal string) was, e.g. "5分钟前".
	 */
	public static String timeDifference(String millis) {
		return com.torvalio.common.TextdescTool.timeDifference(millis);
	}

	public static String timeDifference(long millis) {
		return timeDifference(String.valueOf(millis));
	}

	/**
	 * Same for a time sent as a date object ({"time":millis,...}) or as plain milliseconds; any
	 * other text is shown as it is.
	 */
	public static String timeDifference1(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			String t = time.trim();
			if (t.startsWith("{")) {
				t = JSON.parseObject(t).getString("time");
			}
			return timeDifference(t);
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Full years from a "yyyy-MM-dd" birthday to today, 0 when it doesn't parse.
	 */
	public static int dateToAge(String birthday) {
		return com.torvalio.common.TextdescTool.dateToAge1(birthday);
	}

	public static int dateToAge1(String birthday) {
		return dateToAge(birthday);
	}

	/**
	 * The date a date picker wrote ("yyyy/MM/dd", "yyyy-MM-dd" too); today when empty or unparsable.
	 */
	public static Calendar getCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(date)) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).parse(date.trim().replace('-', '/')));
			} catch (Exception e) {
				calendar = Calendar.getInstance();
			}
		}
		return calendar;
	}

	/**
	 * 用户显示名: the name, "" when there is none.
	 */
	public static String getCustomerName(CustomerVo customerVo) {
		if (customerVo == null || customerVo.getName() == null) {
			return "";
		}
		return customerVo.getName();
	}

	public static String getCusName(CustomerVo customerVo) {
		return getCustomerName(customerVo);
	}

	public static String getCustomerNickName(CustomerVo customerVo) {
		return getCustomerName(customerVo);
	}

	/**
	 * The profile's fields (name to value) that are set, as sent to the server when it is edited.
	 */
	public static Map<String, String> objectToMap(Object vo) {
		Map<String, String> map = new HashMap<String, String>();
		if (vo == null) {
			return map;
		}
		for (Field field : vo.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(vo);
				if (value != null) {
					map.put(field.getName(), String.valueOf(value));
				}
			} catch (Exception e) {
			}
		}
		return map;
	}
}
