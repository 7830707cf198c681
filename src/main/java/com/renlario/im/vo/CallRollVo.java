/*
 * Roll-call entry for one student whose attendance status cycles through a fixed order each time
 * nextStatus is called. The status is stored as an index into STATUS_ARR rather than as the status
 * code, and toModel builds an entry from a StudentVo.
 */
package com.renlario.im.vo;

public class CallRollVo {

	public static final int WORK = 1;
	public static final int NOWORK = 2;
	public static final int LEAVE = 3;

	/**
	 * Index 0 gives WORK (1), index 1 gives LEAVE (3) and index 2 gives NOWORK (2), so indices
	 * differ from the code values.
	 */
	public static final int[] STATUS_ARR = new int[] { WORK, LEAVE, NOWORK };

	private String studentInfoId;
	private String classId;
	private String compInfoId;
	private String studentName;
	private String picUrl;

	// 默认设置为未到
	private int statusIndex = 2;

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

	/**
	 * Throws ArrayIndexOutOfBoundsException if setStatusIndex stored a value outside 0 to 2, since
	 * no range check is made.
	 */
	public int getStatus() {
		return STATUS_ARR[statusIndex];
	}

	public void setStatusIndex(int index) {
		this.statusIndex = index;
	}

	public int getStatusIndex() {
		return statusIndex;
	}

	/**
	 * Wraps modulo 3: from the default index 2 (NOWORK), successive calls give 0 WORK, 1 LEAVE,
	 * then 2 NOWORK again.
	 */
	public void nextStatus() {
		statusIndex++;
		statusIndex = statusIndex % STATUS_ARR.length;
	}
	
	/**
	 * Copies class, school, picture, id and name; the status keeps its default NOWORK index.
	 */
	public static CallRollVo toModel(StudentVo vo){
		CallRollVo callRollVo = new CallRollVo();
		callRollVo.setClassId(vo.getClsId());
		callRollVo.setCompInfoId(vo.getSchoolId());
		callRollVo.setPicUrl(vo.getPicUrl());
		callRollVo.setStudentInfoId(vo.getSid());
		callRollVo.setStudentName(vo.getStuName());
		return callRollVo;
	}
}
