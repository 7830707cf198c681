/*
 * Parent-side group model that exposes the inherited id, groupName and childList fields under two
 * sets of names. getId and getClassId read the same id, and getName and getClassName read the same
 * groupName. The inner ParentChildVo maps a student's id and name onto the base child fields.
 */
package com.renlario.im.vo.exlv;

import java.util.List;

public class ParentGroupVo extends AbsGroupVo {
	private static final long serialVersionUID = 1L;
	public List<ParentChildVo> getStudentList() {
		// The cast is unchecked, so the elements are not verified to be ParentChildVo when the
		// list is read.
		return (List<ParentChildVo>) childList;
	}
	public void setStudentList(List<ParentChildVo> studentList) {
		this.childList = studentList;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return groupName;
	}
	public void setName(String name) {
		this.groupName = name;
	}
	public String getClassId() {
		return id;
	}
	public void setClassId(String classId) {
		this.id = classId;
	}
	public String getClassName() {
		return groupName;
	}
	public void setClassName(String className) {
		this.groupName = className;
	}
	
	/**
	 * Inner rather than static, so each instance can only be created through an enclosing
	 * ParentGroupVo.
	 */
	public class ParentChildVo extends AbsGroupVo.AbsChildVo{
		private static final long serialVersionUID = 1L;
		public String getStudentId() {
			return id;
		}
		public void setStudentId(String studentId) {
			this.id = studentId;
		}
		public String getStudentName() {
			return childName;
		}
		public void setStudentName(String studentName) {
			this.childName = studentName;
		}
		@Override
		public String toString() {
			return "ParentChildVo [studentId=" + id + ", studentName="
					+ childName + ", isSelect=" + isSelect + "]";
		}

	}
}
