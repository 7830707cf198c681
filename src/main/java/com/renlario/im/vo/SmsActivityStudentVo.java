/*
 * Serializable record of a student for the SMS activity: class name, phone, school name, student
 * name and uid, all strings stored unchecked through plain accessors.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * SmsActivityStudentVo
 */
public class SmsActivityStudentVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String clsName;
	private String phone;
	private String schoolName;
	private String stuName;
	/**
	 * Identifier of the record; nothing in this class reads it beyond the getter.
	 */
	private String uid;

	public String getClsName() {
		return clsName;
	}

	public void setClsName(String clsName) {
		this.clsName = clsName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
