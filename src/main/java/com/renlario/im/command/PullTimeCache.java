/*
 * Remembers, per key, the end of the last pull in its own SharedPreferences file, so the next pull
 * asks only for newer data. Call initDate first to fix the window, pull with getStartDate and
 * getEndDate, then saveTime after the pull succeeds. saveTime stores whatever end initDate last
 * set.
 */
package com.renlario.im.command;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.im.app.ui.common.FormatUtil;

import java.util.Calendar;

/**
 * 记录一类数据上次拉取到的时间, 下次只拉取这之后的数据 (按 key 分用户、分类保存)
 */
public class PullTimeCache {
	/**
	 * Fourteen digits at second precision, so comparing them as text matches time order.
	 */
	private static final String PATTERN = "yyyyMMddHHmmss";
	private static final String UPDATE_TIME = "UPDATE_TIME";
	private final SharedPreferences preferences;
	private String startDate;
	private String endDate;

	public PullTimeCache(Context context, String key) {
		// Each key gets its own file named time_<key>_cache, so different keys never share a saved
		// time.
		preferences = context.getSharedPreferences("time_" + key + "_cache", Context.MODE_PRIVATE);
	}

	/** 本次拉取的区间: 上次的时间 (没有时是 day 天前) 到现在 */
	public PullTimeCache initDate(int day) {
		endDate = FormatUtil.getDate(PATTERN);
		startDate = getTime();
		if (startDate == null) {
			// On the first pull, a day of 7 starts the window seven days before now, at the same
			// time of day.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -day);
			startDate = FormatUtil.longToDate(c.getTimeInMillis(), PATTERN);
		}
		return this;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/** 记下本次拉取的结束时间 */
	public void saveTime() {
		// commit writes synchronously on the calling thread.
		preferences.edit().putString(UPDATE_TIME, endDate).commit();
	}

	public String getTime() {
		return preferences.getString(UPDATE_TIME, null);
	}

	/** 上次拉取时间的毫秒数, 没有时是 0 */
	public long getUpdateDate() {
		return getTime() == null ? 0 : FormatUtil.getDate(PATTERN, getTime());
	}

	/**
	 * Forgets the saved time, so the next initDate falls back to day days back.
	 */
	public void clear() {
		preferences.edit().clear().commit();
	}
}
