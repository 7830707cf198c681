/*
 * Serializable record of one activity kept as a flat set of fields. Its two times are CreTimeVo
 * wrappers holding a time string, its pictures are a list of ActivityPicVo urls, and most counts
 * and amounts are strings. Getters and setters store and return values as given, with no parsing
 * or checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * ActivityVo
 */
public class ActivityVo implements Serializable {
	/**
	 * Fixed at 1, so a stream written before fields were added or removed still reads back, with
	 * any missing field left at its default.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The only int field apart from the UID, so it reads 0 when never set rather than null.
	 */
	private int applyType;
	private String name;
	private String activityId;
	/**
	 * Reaching the time string takes two steps, getCreateTime().getTime(), and either step can
	 * return null.
	 */
	private CreTimeVo createTime;
	private UserInfo2Vo userInfo2Vo;
	private String trueName;
	private String activityApply;
	private String uid;
	/**
	 * getActivityPic returns this same list, so a caller that changes it also changes this
	 * activity.
	 */
	private List<ActivityPicVo> activityPic;
	/**
	 * counts and totals are strings, so comparing or adding them needs parsing first.
	 */
	private String counts;
	private String createId;
	private String state;
	private String typeName;
	private String description;
	private CreTimeVo endtime;
	private String totals;
	private String url;
	private String cost;

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public CreTimeVo getCreateTime() {
		return createTime;
	}

	public void setCreateTime(CreTimeVo createTime) {
		this.createTime = createTime;
	}

	public UserInfo2Vo getUserInfo2Vo() {
		return userInfo2Vo;
	}

	public void setUserInfo2Vo(UserInfo2Vo userInfo2Vo) {
		this.userInfo2Vo = userInfo2Vo;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getActivityApply() {
		return activityApply;
	}

	public void setActivityApply(String activityApply) {
		this.activityApply = activityApply;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<ActivityPicVo> getActivityPic() {
		return activityPic;
	}

	public void setActivityPic(List<ActivityPicVo> activityPic) {
		this.activityPic = activityPic;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CreTimeVo getEndtime() {
		return endtime;
	}

	public void setEndtime(CreTimeVo endtime) {
		this.endtime = endtime;
	}

	public String getTotals() {
		return totals;
	}

	public void setTotals(String totals) {
		this.totals = totals;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
}
