/*
 * Serializable school entry: class id, school id and name, an int unread count, and one nested
 * StudentVo. Setters store values unchecked.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * SchoolVo
 */
public class SchoolVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String clsId;
	private String schoolId;
	/**
	 * Defaults to 0 and is never adjusted here; it changes only through setUnRead.
	 */
	private int unRead;
	private String schoolName;
	/**
	 * A single student, not a list; it stays null until setStudentVo is called.
	 */
	private StudentVo studentVo;

	public String getClsId() {
		return clsId;
	}

	public void setClsId(String clsId) {
		this.clsId = clsId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public StudentVo getStudentVo() {
		return studentVo;
	}

	public void setStudentVo(StudentVo studentVo) {
		this.studentVo = studentVo;
	}

}
