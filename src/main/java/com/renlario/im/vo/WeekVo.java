/*
 * Pairs a date string with the label shown for it; toString returns only the label.
 */
package com.renlario.im.vo;

/**
 * 填加日程，显示年月日及星期几
 *
 */
public class WeekVo {
	private String date;
	private String dayAndWeek;
	/**
	 * Both values are stored as given, without checks or formatting.
	 */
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
	
	/**
	 * Views that render items through toString, such as ArrayAdapter, show dayAndWeek and never
	 * date.
	 */
	@Override
	public String toString() {
		return dayAndWeek;
	}
	
}
