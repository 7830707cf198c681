/*
 * Teacher-side group of a class. The inherited id and groupName fields are exposed both as id and
 * name and as class id and class name. The child list holds TeacherChildVo entries, which map a
 * user id and real name onto the base child fields.
 */
package com.renlario.im.vo.exlv;

import java.util.List;

/**   
 * 此类描述的是：老师班级
 */
public class TeacherGroupVo extends AbsGroupVo {
	private static final long serialVersionUID = 1L;
	
	public String getName() {
		return groupName;
	}

	public void setName(String name) {
		groupName = name;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<TeacherChildVo> getTeacherList() {
		// The cast is unchecked, so the element type is not checked on read.
		return (List<TeacherChildVo>) childList;
	}

	public void setTeacherList(List<TeacherChildVo> teacherList) {
		this.childList = teacherList;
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
	 * Inner rather than static, so creating one requires an enclosing TeacherGroupVo instance.
	 */
	public class TeacherChildVo extends AbsGroupVo.AbsChildVo{
		private static final long serialVersionUID = 1L;
		public String getUserId() {
			return id;
		}
		public void setUserId(String userId) {
			this.id = userId;
		}
		public String getTrueName() {
			return childName;
		}
		public void setTrueName(String trueName) {
			this.childName = trueName;
		}
	}
}
