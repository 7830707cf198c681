/*
 * Serializable record of one expert a parent may ask: id, name, sex, phone and picture url, each a
 * plain string stored and returned without checks.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One expert a parent may ask.
 */
public class ExpertVo implements Serializable {

	/**
	 * Kept at 1 so serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private String trueName;
	private String sex;
	private String phone;
	private String picUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
