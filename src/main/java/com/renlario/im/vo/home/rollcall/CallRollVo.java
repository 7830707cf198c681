/*
 * Holds one student's roll-call entry as strings: ids, name, avatar address and attendance status,
 * with plain accessors.
 */
package com.renlario.im.vo.home.rollcall;

import android.text.TextUtils;

public class CallRollVo {

	private String studentInfoId; // 学生信息id
	private String classId; // 班级id
	private String compInfoId; // 机构信息id
	private String studentName; // 学生姓名
	private String picUrl; // 头像路径
	private String status; // 状态 1:出勤 2:缺勤

	public String getStudentInfoId() {
		return studentInfoId;
	}

	public void setStudentInfoId(String studentInfoId) {
		this.studentInfoId = studentInfoId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCompInfoId() {
		return compInfoId;
	}

	public void setCompInfoId(String compInfoId) {
		this.compInfoId = compInfoId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getStatus() {
		// A null or empty status reads back as "2", which the field's note marks as absent, so an
		// unmarked student shows as absent. The field itself still holds null, so only the getter
		// sees the default.
		return TextUtils.isEmpty(status) ? "2" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
