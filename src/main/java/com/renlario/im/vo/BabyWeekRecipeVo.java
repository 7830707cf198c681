/*
 * Serializable record of a recipe entry: a begin and end time, meal texts with cover image fields,
 * cooking details and its position in the week, all stored as strings. Each accessor only reads or
 * writes its own field, so values stay null until set and no field is derived from or checked
 * against another.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class BabyWeekRecipeVo implements Serializable {

	/**
	 * Fixed explicitly, so adding fields keeps earlier serialized instances readable, while
	 * changing the value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -4147653855453734321L;

	private String beginTime;// 开始时间
	private String endTime;// 结束时间
	/**
	 * Both times are unparsed strings, so nothing enforces that the begin time comes before the
	 * end time.
	 */
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * The cover image fields sit beside the meal text fields but are set separately; nothing here
	 * ties a cover to its meal.
	 */
	private String coverurlBreakFast;
	private String coverurlLunch;
	private String coverurlLunch2;
	private String coverurlDinner;
	private String coverurl;
	private String breakFast;
	private String lunch;
	private String lunch2;
	private String dinner;
	/**
	 * cookContent and cookType are free strings whose values are not validated here.
	 */
	private String cookContent;
	private String cookType;
	private String woy;// 所在周
	private String week;// 当天属于本周第几天

	public String getCoverurlBreakFast() {
		return coverurlBreakFast;
	}

	public void setCoverurlBreakFast(String coverurlBreakFast) {
		this.coverurlBreakFast = coverurlBreakFast;
	}

	public String getCoverurlLunch() {
		return coverurlLunch;
	}

	public void setCoverurlLunch(String coverurlLunch) {
		this.coverurlLunch = coverurlLunch;
	}

	public String getCoverurlLunch2() {
		return coverurlLunch2;
	}

	public void setCoverurlLunch2(String coverurlLunch2) {
		this.coverurlLunch2 = coverurlLunch2;
	}

	public String getCoverurlDinner() {
		return coverurlDinner;
	}

	public void setCoverurlDinner(String coverurlDinner) {
		this.coverurlDinner = coverurlDinner;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getBreakFast() {
		return breakFast;
	}

	public void setBreakFast(String breakFast) {
		this.breakFast = breakFast;
	}

	public String getLunch() {
		return lunch;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public String getLunch2() {
		return lunch2;
	}

	public void setLunch2(String lunch2) {
		this.lunch2 = lunch2;
	}

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}

	public String getCookContent() {
		return cookContent;
	}

	public void setCookContent(String cookContent) {
		this.cookContent = cookContent;
	}

	public String getCookType() {
		return cookType;
	}

	public void setCookType(String cookType) {
		this.cookType = cookType;
	}

	public String getWoy() {
		return woy;
	}

	public void setWoy(String woy) {
		this.woy = woy;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
	/**
	 * breadFast1 and coverurlBreakFast1 form a further independent pair, separate from breakFast
	 * and coverurlBreakFast.
	 */
	public String getBreadFast1() {
		return breadFast1;
	}
	public void setBreadFast1(String breadFast1) {
		this.breadFast1 = breadFast1;
	}
	public String getCoverurlBreakFast1() {
		return coverurlBreakFast1;
	}
	public void setCoverurlBreakFast1(String coverurlBreakFast1) {
		this.coverurlBreakFast1 = coverurlBreakFast1;
	}
	private String breadFast1;
	private String coverurlBreakFast1;

}
