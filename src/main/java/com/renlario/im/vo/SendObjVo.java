/*
 * Serializable node of a selectable send-target list. An id, a name, a check flag and an optional
 * list of child nodes of the same type make up a tree. Equality and hashing follow id alone.
 */
package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/**
 * SendObjVo
 */
public class SendObjVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Children of the same type, so selection can nest to any depth; it is null until set.
	 */
	private List<SendObjVo> sendObjVos;
	private boolean check;
	private String id;
	private String name;
	private String teacherClass;

	public SendObjVo() {
	}

	public SendObjVo(String name, String id) {
		this.name = name;
		this.id = id;
	}

	/** 同一个 id 是同一个发送对象 */
	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so the name, check state and children are ignored. Two nodes with
		// the same id count once in a HashSet.
		return o instanceof SendObjVo && id != null && id.equals(((SendObjVo) o).id);
	}

	@Override
	public int hashCode() {
		// Uses the same id as equals, so equal nodes hash alike.
		return id == null ? 0 : id.hashCode();
	}

	public List<SendObjVo> getSendObjVos() {
		return sendObjVos;
	}

	public void setSendObjVos(List<SendObjVo> sendObjVos) {
		this.sendObjVos = sendObjVos;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherClass() {
		return teacherClass;
	}

	public void setTeacherClass(String teacherClass) {
		this.teacherClass = teacherClass;
	}

}
