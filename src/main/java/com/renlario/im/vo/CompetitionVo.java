/*
 * Serializable record of one competition with an int activityId and three strings, checkTime,
 * createTime and name.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * CompetitionVo
 */
public class CompetitionVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ActivityVo's activityId is a String, but this one is an int that reads 0 when unset, so
	 * matching the two needs a conversion.
	 */
	private int activityId;
	private String checkTime;
	private String createTime;
	private String name;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
