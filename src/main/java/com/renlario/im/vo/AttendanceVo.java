/*
 * Serializable holder for attendance counts, all kept as strings with plain getter and setter
 * pairs.
 */
package com.renlario.im.vo;

import java.io.Serializable;

public class AttendanceVo implements Serializable{

	private static final long serialVersionUID = 8186661381608620606L;
	/**
	 * teacherCount and teacount, like studentCount and stucount, are separate fields; setting one
	 * never updates the other, so a caller must read the same field it wrote.
	 */
	private String teacherCount;
	private String parcount;
	private String studentCount;

	public String getTeacount() {
		return teacount;
	}

	public void setTeacount(String teacount) {
		this.teacount = teacount;
	}

	private String teacount;

	public String getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(String studentCount) {
		this.studentCount = studentCount;
	}

	private String stucount;

	public String getStucount() {
		return stucount;
	}

	public void setStucount(String stucount) {
		this.stucount = stucount;
	}

	public String getTeacherCount() {
		return teacherCount;
	}

	public void setTeacherCount(String teacherCount) {
		this.teacherCount = teacherCount;
	}

	public String getParcount() {
		return parcount;
	}

	public void setParcount(String parcount) {
		this.parcount = parcount;
	}
}
