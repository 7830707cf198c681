/*
 * Holds one week's recipe entry: a begin and end time, text for each meal slot, a picture address
 * per meal plus one for the whole menu, a spoken-content string and a type. Every field is a
 * string with a plain getter and setter. Nothing is checked or derived, and unset fields stay
 * null.
 */
package com.renlario.im.vo.home.recipes;

import java.io.Serializable;

public class BabyWeekRecipeVo implements Serializable {

    /**
     * A fixed serialVersionUID means Java serialization will not reject an older serialized form
     * because a computed ID changed after a field edit.
     */
    private static final long serialVersionUID = -1L;
	private String beginTime; // 起始时间
	private String endTime; // 结束时间
	private String breakFast; // 早餐
	/**
	 * breadFast1 pairs with breakFast, and coverurlBreakFast1 pairs with coverurlBreakFast. Its
	 * accessors are getBreadFast1 and setBreadFast1, spelled as the field is, which matters for
	 * any mapping done by property name.
	 */
	private String breadFast1; // 早餐1
	private String lunch; // 午餐
	private String lunch2; // 加餐
	private String dinner; // 晚餐
	private String cookContent; //菜播放声音内容
	private String coverurl; // 儿童菜谱菜单
	private String coverurlBreakFast; // 早餐图片
	private String coverurlBreakFast1; // 早餐图片1
	private String coverurlLunch; // 午餐图片
	private String coverurlLunch2; // 加餐图片
	private String coverurlDinner; // 晚餐图片
	/**
	 * cookType stays a string, so the values 1 and 2 in the note are compared as text, not as
	 * numbers.
	 */
	private String cookType; //食谱类型 1:普通菜谱 2儿童菜谱
	/**
	 * woy and week are free strings with no format enforced here.
	 */
	private String woy;
	private String week;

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
}
