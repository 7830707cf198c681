/*
 * Serializable holder for one line of an order: a float total, a name, a wtid with its own name
 * and pay status, and an infoId. Each property has a plain getter and setter with no checks, so
 * nulls and any float value are stored exactly as given.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * OrderDetailVo
 */
public class OrderDetailVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a float, unlike the String amount of OrderVo, so callers that add or format line
	 * totals work in float precision.
	 */
	private float totals;
	private String name;
	private String wtid;
	private String infoId;
	private String wtidName;

	public float getTotals() {
		return totals;
	}

	public void setTotals(float totals) {
		this.totals = totals;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWtid() {
		return wtid;
	}

	public void setWtid(String wtid) {
		this.wtid = wtid;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getWtidName() {
		return wtidName;
	}

	public void setWtidName(String wtidName) {
		this.wtidName = wtidName;
	}

	private String wtidPayStatus;//缴费项状态: "1" 已缴
	public String getWtidPayStatus() {
		return wtidPayStatus;
	}

	public void setWtidPayStatus(String wtidPayStatus) {
		this.wtidPayStatus = wtidPayStatus;
	}

}
