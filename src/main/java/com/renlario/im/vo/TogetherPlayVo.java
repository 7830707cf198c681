/*
 * Serializable record of an activity: ids, names, counts, cost, dates, status and its label,
 * creator details, type, feature and trip as strings, plus a list of ActivityPicVo pictures. Each
 * setter stores its argument unchecked and the getters return it as stored, so numbers and dates
 * must be parsed by callers.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * TogetherPlayVo
 */
public class TogetherPlayVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Participant count and totals are both strings, so comparing or adding them needs parsing.
	 */
	private String partakeNum;
	private String activityId;
	private String totals;
	private String activityName;
	/**
	 * Text, not a number; callers must parse it for any arithmetic.
	 */
	private String cost;
	/**
	 * Dates are strings, so their order is only text order unless parsed.
	 */
	private String activityDate;
	private String endDate;
	/**
	 * Held by reference; the list passed to setPics is the one getPics returns.
	 */
	private List<ActivityPicVo> pics;
	/**
	 * Text flag compared as a string by callers; nothing here interprets it.
	 */
	private String concernFlag;
	private String createDate;
	/**
	 * status and statusName are set separately; nothing keeps the label in step with the code.
	 */
	private String status;
	private String url;
	/**
	 * uid, head and trueName sit side by side with no link enforced between them.
	 */
	private String uid;
	private String head;
	private String statusName;
	private String trueName;
	private String type;
	private String feature;
	/**
	 * The last plain string field; it has no logic beyond its accessors.
	 */
	private String trip;

	public String getPartakeNum() {
		return partakeNum;
	}

	public void setPartakeNum(String partakeNum) {
		this.partakeNum = partakeNum;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTotals() {
		return totals;
	}

	public void setTotals(String totals) {
		this.totals = totals;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public List<ActivityPicVo> getPics() {
		return pics;
	}

	public void setPics(List<ActivityPicVo> pics) {
		this.pics = pics;
	}

	public String getConcernFlag() {
		return concernFlag;
	}

	public void setConcernFlag(String concernFlag) {
		this.concernFlag = concernFlag;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getTrip() {
		return trip;
	}

	public void setTrip(String trip) {
		this.trip = trip;
	}
}
