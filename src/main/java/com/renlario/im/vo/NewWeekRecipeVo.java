/*
 * Pairs a week-of-year value with a unit id, both as strings, so a week such as "9" sorts after
 * "10" unless it is parsed.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class NewWeekRecipeVo implements Serializable {
	private static final long serialVersionUID = 4014522472821297587L;
	// 周信息
	private String weekOfYear;
	// 单位ID
	private String schoolId;

	public String getWeekOfYear() {
		return weekOfYear;
	}

	public void setWeekOfYear(String weekOfYear) {
		this.weekOfYear = weekOfYear;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

}
