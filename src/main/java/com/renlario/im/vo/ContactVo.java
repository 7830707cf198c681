/*
 * Serializable contact record made only of string fields. It is built either empty, for setting
 * fields one by one, or through the nine-argument constructor. userId and uid are separate fields,
 * each with its own setter.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * One person of a class's contact list (a parent with the child's name, or a teacher).
 */
public class ContactVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String uid;
	private String loginName;
	private String trueName;
	private String speakname;
	private String sex;
	private String stuName;
	private String fcall;
	private String phone;
	private String picUrl;
	/**
	 * pingyin is set only through its setter, since neither constructor fills it.
	 */
	private String pingyin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSpeakname() {
		return speakname;
	}

	public void setSpeakname(String speakname) {
		this.speakname = speakname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getFcall() {
		return fcall;
	}

	public void setFcall(String fcall) {
		this.fcall = fcall;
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

	public String getPingyin() {
		return pingyin;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}

	/**
	 * Needed beside the nine-argument constructor for code that fills the fields through setters.
	 */
	public ContactVo() {
	}

	/**
	 * The arguments come in an order unlike the fields: speakname, sex, stuName, fcall, phone,
	 * picUrl, then trueName, userId and loginName. Swapping two of these strings still compiles
	 * but fills the wrong fields. uid and pingyin are left null.
	 */
	public ContactVo(String speakname, String sex, String stuName, String fcall, String phone, String picUrl, String trueName, String userId, String loginName) {
		this.speakname = speakname;
		this.sex = sex;
		this.stuName = stuName;
		this.fcall = fcall;
		this.phone = phone;
		this.picUrl = picUrl;
		this.trueName = trueName;
		this.userId = userId;
		this.loginName = loginName;
	}

}
